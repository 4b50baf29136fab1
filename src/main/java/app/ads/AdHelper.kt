package app.ads

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/**
 * Every call to bind throws NullPointerException, so it never returns normally.
 */
class AdHelper {
    public fun bind(){
        throw NullPointerException()
    }

    companion object {
        private const val TAG = "AdHelper"
        // 全屏广告代码位ID
        private const val FULL_SCREEN_CODE_ID = "YOUR_FULL_SCREEN_CODE_ID"

        /**
         * Requests a full-screen ad and shows it over the activity once loaded (MainActivity calls this every
         * 120 s while it is in front). Nothing is requested before the ad SDK has been initialised; a failed
         * request only logs.
         */
        @JvmStatic
        fun showAd(activity: Activity) {
            if (!AdSdkManager.sInit) return
            val adSlot = AdSlot.Builder().setCodeId(FULL_SCREEN_CODE_ID).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build()
            AdSdkManager.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.d(TAG, "full screen ad: $code $message")
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    if (ad != null && !activity.isFinishing) {
                        ad.showFullScreenVideoAd(activity)
                    }
                }

                override fun onFullScreenVideoCached() {
                }
            })
        }
    }
}
