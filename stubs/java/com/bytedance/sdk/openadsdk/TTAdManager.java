// Stand-in for the Pangle ad SDK (not served by any registry reachable here; plain stand-in, no ads): makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);

    /** Asks for the permissions the SDK uses where missing; the stand-in uses none, so it asks for nothing. */
    void requestPermissionIfNecessary(Context context);
}
