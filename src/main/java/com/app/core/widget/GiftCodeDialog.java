/*
 * A titleless dialog on the shared dialog_gift_message layout. onCreate fills the title and
 * message from the constructor values and wires both buttons to action. action dismisses the
 * dialog first, then passes the type, the free flag and the stored gameId to the listener, if one
 * was given.
 */
package com.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.gardevel.tool.R;

/**
 * Shows a held gift code ("礼包码：XXX"); its buttons close it (1002) or open the gift's game (1001, free).
 */
public class GiftCodeDialog extends Dialog {

    public interface Listener {
        void onDialogAction(int type, boolean free, String gameId);
    }

    private final String title;
    private final String content;
    private final String gameId;
    private final Listener listener;

    public GiftCodeDialog(Context context, String title, String content, String gameId, Listener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.gameId = gameId;
        this.listener = listener;
        // The window feature must be requested before the content is set, so it is done in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_message);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(content);
        findViewById(R.id.tv_dialog_close).setOnClickListener(v -> action(1002, false));
        findViewById(R.id.tv_dialog_open_game).setOnClickListener(v -> action(1001, true));
    }

    private void action(int type, boolean free) {
        dismiss();
        if (listener != null) {
            listener.onDialogAction(type, free, gameId);
        }
    }
}
