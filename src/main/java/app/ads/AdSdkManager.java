/*
 * Initializes TTAdSdk behind a static flag so later calls do nothing, and gives out the SDK's ad
 * manager only once that flag is set; init and initSdk take the same path, and buildConfig
 * supplies the fixed settings.
 */
package app.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告SDK管理类
 */
public class AdSdkManager {
    /**
     * Becomes true right after TTAdSdk.init returns; if init throws, it stays false and the next
     * call tries again.
     */
    public static boolean sInit;

    /**
     * 初始化SDK
     */
    public static void initSdk(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    /**
     * Throws RuntimeException when called before initSdk has run.
     */
    public static TTAdManager getAdManager() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }

        return TTAdSdk.getAdManager();
    }

    /**
     * 构建TTAdSdk配置
     */
    public static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(false)
                .appName("示例应用")
                .titleBarTheme(0)
                //是否允许sdk展示通知栏提示
                .allowShowNotify(true)
                //是否在锁屏场景支持展示广告落地页
                .allowShowPageWhenScreenLock(false)
                .debug(false)
                //允许直接下载的网络状态集合
                .directDownloadNetworkType(4, 5)
                //标识sdk是否开启多进程模式
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    //初始化
    public static void init(Context context) {
        initSdk(context);
    }
}
