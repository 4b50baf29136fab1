package app.ads;

import android.content.Context;

/**
 * The ad SDK's start at app launch, after AdSdkManager.init: init(context) keeps the application context and
 * makes sure the SDK is initialised, start() then asks for the permissions the SDK uses (phone state,
 * location) where they are missing. start() before init() throws IllegalStateException.
 */
public class AdSdkHelper {

    public static final AdSdkHelper instance = new AdSdkHelper();

    private Context context;

    public void init(Context context) {
        // Keeps the application context, not the caller's, so this singleton holds no activity.
        this.context = context.getApplicationContext();
        AdSdkManager.initSdk(this.context);
    }

    public void start() {
        // Without init there is no context to ask for permissions with.
        if (context == null) {
            throw new IllegalStateException("AdSdkHelper.init must run before start");
        }
        AdSdkManager.getAdManager().requestPermissionIfNecessary(context);
    }
}
