/*
 * Builds on the shared dialog_gift_message layout. onCreate fills the title and label, then puts
 * the code into tv_dialog_code and makes it visible explicitly. Both buttons go through action,
 * which dismisses the dialog first and then passes the type, the free flag and the stored gameId
 * to the listener, if one was given.
 */
package com.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardevel.tool.R;

/**
 * After a gift is drawn: the title, the label and the new code; its buttons close it (1004) or open the
 * gift's game (1003, free).
 */
public class ReceiveSuccessDialog extends Dialog {

    public interface Listener {
        void onDialogAction(int type, boolean free, String gameId);
    }

    private final String title;
    private final String label;
    private final String code;
    private final String gameId;
    private final Listener listener;

    public ReceiveSuccessDialog(Context context, String title, String label, String code, String gameId, Listener listener) {
        super(context);
        this.title = title;
        this.label = label;
        this.code = code;
        this.gameId = gameId;
        this.listener = listener;
        // Requested here so that it comes before setContentView in onCreate, as window features
        // must.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_message);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(label);
        TextView codeView = findViewById(R.id.tv_dialog_code);
        codeView.setText(code);
        // Made visible explicitly here, whereas the other dialogs on this layout leave the code
        // view as the layout declares it.
        codeView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_dialog_close).setOnClickListener(v -> action(1004, false));
        findViewById(R.id.tv_dialog_open_game).setOnClickListener(v -> action(1003, true));
    }

    private void action(int type, boolean free) {
        dismiss();
        if (listener != null) {
            listener.onDialogAction(type, free, gameId);
        }
    }
}
