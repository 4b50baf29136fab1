/*
 * Builds a themed prompt dialog from an inflated layout with a title, an HTML message or a custom
 * view, optional positive and negative buttons and an optional numeric input. Builder collects its
 * settings in public fields, and create inflates the layout, wires click listeners that call back
 * with the dialog, and hides a button whose text is null. None of the click handlers dismiss the
 * dialog, so listeners must do that themselves. When the dialog starts, it caps its content
 * container at 60% of the screen height.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.concurrent.TaskExecutors;

import com.gardevel.tool.R;

public class PromptDialog extends Dialog{
        @Override
        public void onStart() {
            super.onStart();
            // limit the content height to 60% of the screen once the layout is known
            TaskExecutors.getInstance().getMainExecutor().execute(new Runnable(){
                    @Override
                    public void run() {

                        DisplayMetrics dm = new DisplayMetrics();
                        Window dialogWindow = getWindow();
                        if(dialogWindow != null) {
                            // Looks up the layout's own content container inside the window's
                            // content frame. It is the same LinearLayout that create may fill with
                            // a custom view.
                            LinearLayout content = dialogWindow.getDecorView().findViewById(android.R.id.content).findViewById(R.id.content);
                            WindowManager windowManager = dialogWindow.getWindowManager();
                            Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
                            display.getMetrics(dm);
                            if(content.getHeight()>dm.heightPixels*0.6){
                                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                                layoutParams.height = (int) (dm.heightPixels * 0.6);
                                content.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
        }


        public PromptDialog(Context context,int style) {
            super(context,style);
        }

        public static class Builder {
            /**
             * These two fields are read only in create, where inputValue prefills the numeric
             * field when showInput is true, so the default -1 shows as "-1". Neither field has a
             * setter, so callers assign them directly before calling create.
             */
            public int inputValue=-1;
            public boolean showInput=false;
            public DialogInterface.OnClickListener positiveListener;
            public DialogInterface.OnClickListener negativeListener;

            public View customView;
            public String title;
            public String message;
            public String positiveText;
            public String negativeText;
            public Context context;

            public Builder(Context context) {
                this.context = context;
            }


            public Builder setCustomView(View view) {
                this.customView = view;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }


            public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
                this.positiveText = text;
                this.positiveListener = listener;
                return this;
            }

            public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
                this.negativeText = text;
                this.negativeListener = listener;
                return this;
            }

            public PromptDialog create() {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final PromptDialog dialog = new PromptDialog(context, R.style.PromptDialog);
                // The layout is inflated without a parent, so the match-parent width and
                // wrap-content height are given explicitly when it is added to the dialog.
                View layout = inflater.inflate(R.layout.dialog_yt, null);
                ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.addContentView(layout, params);
                ((TextView) layout.findViewById(R.id.title)).setText(title);

                EditText input=layout.findViewById(R.id.input_online);
                // The input field is only ever made visible here; otherwise it keeps whatever
                // visibility the layout declares.
                if(showInput){
                    input.setVisibility(View.VISIBLE);
                    input.setText(""+inputValue);
                }
                // positive button
                if (positiveText != null) {
                    ((Button) layout.findViewById(R.id.buttonPositive)).setText(positiveText);
                    if (positiveListener != null) {
                        layout.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without the input, the listener gets BUTTON_POSITIVE as
                                    // which; with it, which carries the typed integer instead, so
                                    // typing 42 calls onClick(dialog, 42). Empty text skips the
                                    // callback, and text that is not an integer makes
                                    // Integer.valueOf throw NumberFormatException.
                                    if(!showInput){
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);}
                                    else{
                                        String inputText=input.getText().toString();
                                        if(!inputText.equals("")){
                                            positiveListener.onClick(dialog, Integer.valueOf(inputText));
                                        }
                                    }
                                }
                            });
                    }
                } else {
                    // no positive text: hide the button
                    layout.findViewById(R.id.buttonPositive).setVisibility(View.GONE);
                }
                // negative button
                if (negativeText != null) {

                    // The close image reports the same BUTTON_NEGATIVE as the negative button. It
                    // is only wired when negativeText is set, and it is never hidden.
                    layout.findViewById(R.id.imageNegative).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });
                    ((Button) layout.findViewById(R.id.buttonNegative)).setText(negativeText);
                    if (negativeListener != null) {
                        layout.findViewById(R.id.buttonNegative).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                    }
                } else {
                    layout.findViewById(R.id.buttonNegative).setVisibility(View.GONE);
                }
                // A message takes precedence over a custom view: the custom view replaces every
                // child of the content container only when message is null. The message is parsed
                // as HTML, so tags such as <b> are rendered rather than shown as text.
                if (message != null) {
                    Spanned messageText=Html.fromHtml(message);
                    ((TextView) layout.findViewById(R.id.message)).setText(messageText);
                } else if (customView != null) {
                    ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                    ((LinearLayout) layout.findViewById(R.id.content)).addView(customView);
                }
                dialog.setContentView(layout);

                return dialog;
            }



        }

}
