/*
 * Starts the app's libraries in Application.onCreate: the local download and game stores, the
 * deep-link SDK (with MiddleActivity as its notify activity), analytics, push and number
 * verification, then ads, and last the activation reporter. The reporter's identity comes from
 * getDeviceUuid. Without phone-state permission it uses the push registration ID or ANDROID_ID;
 * with it, it hashes telephony IDs into a UUID. The static appContext lets code reach the
 * application context without an instance.
 */
package com.jaldevex.install;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.umeng.commonsdk.UMConfigure;

import app.ads.AdSdkHelper;
import app.ads.AdSdkManager;
import app.analytics.ActivationReporter;
import app.store.core.data.download.DownloadManager;
import app.download.db.DownloadDao;
import app.util.AppContextHolder;
import deeplink.sdk.DeepLinkSdk;
import lib.app.core.db.EmulatorGameStore;

import java.util.UUID;

public class MyApplication extends Application {
    /**
     * Never assigned in this class, so it is null until a caller uses setHandler.
     */
    public Handler handler;
    /**
     * Null until onCreate runs, and getAppContext returns whatever is stored here.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        MultiDex.install(this);
        DownloadDao.init(this);
        DownloadManager.init();
        EmulatorGameStore.init(this);
        DeepLinkSdk.init(this, "YOUR_LINKEDME_KEY");
        DeepLinkSdk.getInstance().setDebugMode(true);
        // MiddleActivity is registered to receive link data, and it forwards that data to
        // LoadActivity.
        DeepLinkSdk.getInstance().setNotifyActivity(MiddleActivity.class.getName());
        initUmeng();
        initJPushAndVerify();
        // An IllegalStateException from ad setup is swallowed, so the rest of onCreate, including
        // activation reporting, still runs.
        try {
            AdSdkManager.init(this);
            AdSdkHelper.instance.init(this);
            AdSdkHelper.instance.start();
        } catch (IllegalStateException ignored) {
        }
        AppContextHolder.INSTANCE.init(this);
        // 激活统计
        ActivationReporter.INSTANCE.setIdentity(getDeviceUuid());
        ActivationReporter.INSTANCE.send("启动", "", "");
        ActivationReporter.INSTANCE.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @SuppressLint("HardwareIds")
    public final String getDeviceUuid() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        final String androidId;
        String id="";
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String registrationId = JPushInterface.getRegistrationID(this);
                // Until the push service has registered the device there is no registration ID: the device's
                // ANDROID_ID stands in, so the reports are not dropped for a blank identity.
                if (TextUtils.isEmpty(registrationId)) {
                    registrationId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                return registrationId;
            } else {
                // String concatenation turns a null ID into the text "null", so tmSerial and this
                // first tmDevice value are never null.
                tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String slot0DeviceId = tm.getDeviceId(0);
                    // On API 23 and higher, the slot-0 ID replaces tmDevice unless it is null or
                    // the all-zero value; in that case the push registration ID is used instead.
                    if (slot0DeviceId != null && !slot0DeviceId.equals("000000000000000")) {
                        tmDevice = slot0DeviceId;
                    } else {
                        tmDevice = JPushInterface.getRegistrationID(this);
                    }
                }
                androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The hash of ANDROID_ID fills the high 64 bits. The low 64 bits hold the device
                // hash shifted up 32 and OR-ed with the serial hash; for example, hashes 1 and 2
                // give a low half of 0x0000000100000002.
                return new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();

            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // Reading the device id is refused on recent versions: the push id stands in.
            id = JPushInterface.getRegistrationID(this);
        }
        // Reached only after a SecurityException, since both branches above return.
        return id;
    }

    /**
     * Push is started and its badge count cleared before verification is initialised. The
     * verify-enable check only logs; nothing is turned off when it fails.
     */
    public final void initJPushAndVerify(){
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.setBadgeNumber(this, 0);
        // 初始化verifysdk
        JVerificationInterface.init(this, 5000, (code, message) -> {
            Log.d("JVerificationInterface", "init code = "+code + " msg = "+ message);
        });
        JVerificationInterface.setDebugMode(false);
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
        if(!verifyEnable){
            Log.d("JVerificationInterface", "当前网络环境不支持认证");
        }
    }

    public final void initUmeng(){
        // umeng
        UMConfigure.setLogEnabled(false);
        // 初始化sdk
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                "yradchannel", UMConfigure.DEVICE_TYPE_PHONE,
                null);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
