package com.jaldevex.install.ui.user;

/** The privacy policy: the user-agreement screen over PrivacyPolicy.txt. */
public class PrivacyPolicyActivity extends UserAgreementActivity {
    @Override
    protected String getNavTitle() {
        return "隐私政策";
    }

    @Override
    protected String getAssetName() {
        // The name must match the asset file exactly, case included.
        return "PrivacyPolicy.txt";
    }
}
