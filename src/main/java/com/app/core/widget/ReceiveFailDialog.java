/*
 * Reuses the shared dialog_gift_message layout with the open-game button hidden, so only the
 * relabelled close button remains. Tapping that button dismisses the dialog before the listener,
 * if set, is told, always with free set to false.
 */
package com.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardevel.tool.R;

/** A refused draw: the title and the server's message; its one button closes it (1005). */
public class ReceiveFailDialog extends Dialog {

    public interface Listener {
        void onItemAction(int type, boolean free);
    }

    private final String title;
    private final String msg;
    private final Listener listener;

    public ReceiveFailDialog(Context context, String title, String msg, Listener listener) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.listener = listener;
        // Called in the constructor because the window feature must be requested before onCreate
        // sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_message);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(msg);
        TextView ok = findViewById(R.id.tv_dialog_close);
        ok.setText(R.string.gift_ok);
        findViewById(R.id.tv_dialog_open_game).setVisibility(View.GONE);
        ok.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemAction(1005, false);
            }
        });
    }
}
