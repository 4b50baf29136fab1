// Stand-in for the Pangle ad SDK (not served by any registry reachable here; plain stand-in, no ads): a loaded full-screen ad (never handed out here).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
