package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.os.Bundle;

import com.jaldevex.install.ui.WebActivity;

import app.analytics.ApiUrls;

/**
 * 意见反馈: the feedback page (ApiUrls.feedbackUrl) in the app's web screen.
 */
public class SendBackActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebActivity.open(this, ApiUrls.feedbackUrl());
        // Finishing at once means this screen only forwards to the web page and is not left on the
        // back stack.
        finish();
    }
}
