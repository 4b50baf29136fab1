/*
 * Shows a screen with a title and a text asset rendered as HTML. The asset is read on an I/O pool,
 * its lines are joined and converted with Html.fromHtml, and the result is posted to the main
 * executor to fill the text view. Subclasses can override getNavTitle and getAssetName to show
 * another document on the same layout.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import app.base.AppBaseActivity;
import app.concurrent.TaskExecutors;

import com.gardevel.tool.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementActivity extends AppBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427388);

        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.nav_title)).setText(getNavTitle());

        TaskExecutors
                .getInstance()
                .getIoPool()
                .execute(() -> {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(getAssets().open(getAssetName()))
                    )) {
                        StringBuilder content = new StringBuilder();
                        String line;
                        // readLine strips line endings, so lines are joined with no separator; any
                        // line breaks must come from HTML markup in the asset.
                        while ((line = reader.readLine()) != null) {
                            content.append(line);
                        }
                        Spanned text = Html.fromHtml(content.toString());
                        // Views may only be changed on the main thread, so the spanned text is
                        // handed back through the main executor.
                        TaskExecutors.getInstance().getMainExecutor().execute(() -> ((TextView) findViewById(R.id.tv)).setText(text));
                    } catch (IOException e) {
                        // If the asset is missing or unreadable, the stack trace is printed and
                        // the text view keeps its layout default.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Override point for the title shown in the navigation bar.
     */
    protected String getNavTitle() {
        return "用户协议";
    }

    protected String getAssetName() {
        return "UserAgreement.txt";
    }
}
