/*
 * Shows a single piece of text in a dialog that fills the screen. newInstance stores the text in
 * the fragment's arguments bundle. When the view is created, loadArguments copies the text into
 * the text field and bindViews puts it into the layout's TextView, so loading must run before
 * binding. onStart then stretches the dialog window to the display's pixel size over a transparent
 * background.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gardevel.tool.R;

public class MessageDialogFragment extends DialogFragment {

    public static final String TAG = MessageDialogFragment.class.getSimpleName();
    private static final String BUNDLE_KEY_TEXT = "BUNDLE_KEY_TEXT";
    public TextView textView;
    public String text;

    /**
     *
     * @param text text to show in the dialog
     * @return MessageDialogFragment
     */
    public static MessageDialogFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TEXT, text);

        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When no arguments were set, text is left unchanged, so a fragment built without newInstance
     * shows null text.
     */
    public final void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        text = bundle.getString(BUNDLE_KEY_TEXT);
    }

    public final void bindViews(@NonNull View view) {
        textView = view.findViewById(R.id.text);
        textView.setText(text);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_message, container, false);

        loadArguments();
        bindViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) {
            return;
        }

        // Reads the default display's full width and height in pixels, and the window is then
        // sized to exactly these values. Color 0 gives the window a fully transparent background.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(metrics.widthPixels, metrics.heightPixels);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
