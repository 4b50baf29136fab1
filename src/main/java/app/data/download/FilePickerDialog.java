/*
 * Builds the dialog's views in code, lists one folder at a time and keeps two selection slots
 * between taps. entries holds the File behind each adapter row at the same index, so showDir must
 * rebuild both together, and onEntryClick reads entries by row position. The positive button is
 * wired only once the dialog is shown, and it is enabled only while a package is chosen.
 */
package app.data.download;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.CollectionUtils;

/**
 * Browses the external storage for a package to install and, optionally, an OBB to go with it.
 * A tap on a folder opens it ("..", the first row, goes up); a tap on an .obb file fills the OBB
 * slot and a tap on any other file the package slot. "安装" hands both to the listener as
 * {package, obb}, the OBB being null when none was picked; the array always has two entries.
 */
public class FilePickerDialog extends DialogFragment {

    public interface OnSelectListener {
        void onSelect(DialogFragment dialog, File[] files);
    }

    /**
     * Applied to folders and files alike. Null lists everything, and the ".." row is never
     * filtered.
     */
    private CollectionUtils.Predicate<File> filter;
    private OnSelectListener onSelectListener;
    private File currentDir = Environment.getExternalStorageDirectory();
    /**
     * Slot 0 is the package and slot 1 the OBB; a new pick replaces the old one in its slot.
     */
    private final File[] selected = new File[2];
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private TextView pathText;
    private TextView selectionText;
    private Button okButton;

    public void setFilter(CollectionUtils.Predicate<File> filter) {
        this.filter = filter;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, 0);
        pathText = new TextView(requireContext());
        selectionText = new TextView(requireContext());
        ListView listView = new ListView(requireContext());
        listAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));
        root.addView(pathText);
        root.addView(selectionText);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The button gets no handler here; its listener is set in the show listener, so a tap does
        // not close the dialog by itself. The listener receives this fragment so it can dismiss
        // it.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("选择文件")
                .setView(root)
                .setPositiveButton("安装", null)
                .setNegativeButton("取消", (d, which) -> dismiss())
                .create();
        dialog.setOnShowListener(d -> {
            // getButton has a button to return only once the dialog is shown.
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(v -> {
                if (onSelectListener != null && selected[0] != null) {
                    // Passes a copy, so later taps do not change the array the listener already
                    // holds.
                    onSelectListener.onSelect(this, selected.clone());
                }
            });
            showSelection();
        });
        showDir(currentDir);
        return dialog;
    }

    public void onEntryClick(int position) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            showDir(file);
            return;
        }
        // The check ignores case, so "MAIN.OBB" also fills the OBB slot.
        if (file.getName().toLowerCase().endsWith(".obb")) {
            selected[1] = file;
        } else {
            selected[0] = file;
        }
        showSelection();
    }

    public void showDir(File dir) {
        currentDir = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = dir.getParentFile();
        // A folder without a parent, such as "/", gets no ".." row.
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, which leaves just the ".." row.
        if (files != null) {
            // Folders come before files, then names sort without regard to case: b.apk, a.obb and
            // A/ list as A/, a.obb, b.apk.
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (filter == null || filter.accept(file)) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        pathText.setText(dir.getAbsolutePath());
        listAdapter.clear();
        listAdapter.addAll(names);
    }

    private void showSelection() {
        selectionText.setText("安装包：" + (selected[0] == null ? "未选择" : selected[0].getName())
                + "\nOBB：" + (selected[1] == null ? "未选择" : selected[1].getName()));
        // okButton is null until the dialog has been shown; the show listener calls this again
        // once the button exists.
        if (okButton != null) {
            okButton.setEnabled(selected[0] != null);
        }
    }
}
