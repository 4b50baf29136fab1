// Stand-in for the Pangle ad SDK (not served by any registry reachable here; plain stand-in, no ads): constants the app compares with.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
