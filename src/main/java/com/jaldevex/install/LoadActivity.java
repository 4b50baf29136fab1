/*
 * Shows a full-screen splash ad and then hands off to MainActivity. onCreate reads the
 * "is_express" extra, creates the ad loader and calls loadSplashAd, which builds an ad slot and
 * waits up to AD_TIME_OUT ms for the SDK callbacks. An error, a timeout, a skip, the end of the
 * countdown or a view that cannot be shown all lead to openMainActivity, which forwards this
 * activity's extras and finishes. Its mainActivityOpened flag makes repeated exits harmless.
 * onStop sets returnedFromBackground, so coming back to this screen (for example after an ad
 * click) also leads on to MainActivity.
 */
package com.jaldevex.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.jaldevex.install.ui.MainActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.ads.AdSdkManager;
import app.util.ScreenUtil;

public class LoadActivity extends Activity {

    //开屏容器
    public FrameLayout splashContainer;
    //开屏广告加载超时时间，超时就会直接跳转到主页面，单位ms
    private static final int AD_TIME_OUT = 3000;
    //开屏广告代码位ID
    public String codeId = "YOUR_SPLASH_CODE_ID";
    public TTAdNative ttAdNative;
    /**
     * Starts false, so the first onResume after onCreate stays on the splash. onStop sets it and
     * onResume reads it.
     */
    public boolean returnedFromBackground;
    public boolean mainActivityOpened = false;

    /**
     * Decides which ad slot loadSplashAd builds. It stays false unless the launching intent
     * carries "is_express" set to true.
     */
    public boolean expressMode = false;

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        expressMode = intent.getBooleanExtra("is_express", false);
    }

    /**
     * 直接展示简版开屏或者线上正常开屏, 并在加载素材失败时,跳转到主页中
     */
    public final void loadSplashAd() {

        AdSlot adSlot;
        // Express slots also need the view size, so the full screen width and height are passed.
        // Both kinds of slot ask for a 1080x1920 image.
        if (expressMode) {
            //个性化模板广告需要传入期望广告view的宽、高
            float expressViewWidth = ScreenUtil.getScreenWidth(LoadActivity.this);
            float expressViewHeight = ScreenUtil.getScreenHeight(LoadActivity.this);
            adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).
                    setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).
                    build();
        } else {
            adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        }


        //加载开屏广告
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                // A failed load goes straight on to MainActivity, so startup does not wait on the
                // ad.
                Log.d("LoadActivity",String.valueOf(message));
                reportStatus(message);
                openMainActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("LoadActivity","开屏广告请求成功");
                // A null ad returns here without adding a view and without calling
                // openMainActivity.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The view is attached only while the activity is not finishing and the container
                // exists; otherwise there is nowhere to show it, so the user moves on at once.
                // removeAllViews keeps a single splash view in the container.
                if (view != null && splashContainer != null && !LoadActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                } else {
                    openMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Clicks and impressions only report. Skip and countdown end are the exits
                    // that open MainActivity.
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("LoadActivity","onAdClicked");
                        reportStatus("开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("LoadActivity","onAdShow");
                        reportStatus("开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("LoadActivity","onAdSkip");
                        reportStatus("开屏广告跳过");
                        openMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("LoadActivity","onAdTimeOver");
                        reportStatus("开屏广告倒计时结束");
                        openMainActivity();
                    }
                });
                // Download listeners are attached only for ads whose interaction is an app
                // download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // This flag belongs to each listener, so the in-progress status is
                        // reported once, on the first progress callback. Pause, failure, finish
                        // and install report every time.
                        public boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                reportStatus("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            reportStatus("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            reportStatus("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            reportStatus("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            reportStatus("安装完成...");
                        }
                    });
                }
            }

            @Override
            @MainThread
            public void onTimeout() {
                // Reached when no load result arrives within AD_TIME_OUT (3000 ms), and the app
                // proceeds without the ad.
                reportStatus("开屏广告加载超时");
                openMainActivity();
            }
        }, AD_TIME_OUT);
    }

    /**
     * Incoming extras are copied onto the MainActivity intent, so deep-link data passed here
     * reaches MainActivity. Only the first call opens it.
     */
    public final void openMainActivity() {
        // Several exits can follow each other (skip then onResume, timeout then countdown end): MainActivity
        // opens once.
        if (mainActivityOpened) {
            return;
        }
        mainActivityOpened = true;
        Intent intent = new Intent(LoadActivity.this, MainActivity.class);
        // getIntent() returns the newest intent because onNewIntent replaces it, so extras from a
        // relaunch are the ones forwarded. With no extras, MainActivity gets a bare intent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        splashContainer.removeAllViews();
        finish();
    }

    public final void reportStatus(String message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        // The container and ttAdNative must both be set before loadSplashAd, because its callbacks
        // use them. readIntentExtras must also run first, because expressMode decides which slot
        // is built.
        splashContainer = findViewById(R.id.splash_container);
        ttAdNative = AdSdkManager.getAdManager().createAdNative(this);
        readIntentExtras();

        loadSplashAd();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the first intent.
        setIntent(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Checked before super.onResume. Once the activity has been stopped (for example by an ad
        // landing page), returning here skips the rest of the splash.
        if(returnedFromBackground){
            openMainActivity();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        returnedFromBackground = true;
    }
}
