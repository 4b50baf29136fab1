// Stand-in for the Pangle ad SDK (not served by any registry reachable here; plain stand-in, no ads): entry point; every ad request ends through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** Code reported for every request: no ad to give. */
    static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad available";
    private static TTAdManager sManager;

    /**
     * Context and config are ignored here, unlike the real SDK, which starts with the config's app
     * id.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        sManager = new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new NoAdNative();
            }

            @Override
            public void requestPermissionIfNecessary(Context context) {
            }
        };
        return sManager;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    private static final class NoAdNative implements TTAdNative {
        private final Handler mMain = new Handler(Looper.getMainLooper());

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            mMain.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            mMain.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
        }
    }
}
