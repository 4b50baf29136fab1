// Stand-in for JVerification (not served by any registry reachable here; plain stand-in): click on a view added to the one-tap page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
