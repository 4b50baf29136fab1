/*
 * Receives WeChat open SDK callbacks after a login request. Each incoming intent goes to
 * WxLoginManager.handleIntent, which calls back onReq or onResp on this handler. A successful auth
 * response is checked against the state the manager holds, and then two chained asynchronous calls
 * follow: the auth code is exchanged for an access token, and that token fetches the user info. On
 * success the user info is stored in the manager and the return activity is opened; on any failure
 * a toast is shown and the activity finishes.
 */
package com.jaldevex.install.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jaldevex.install.R;
import com.jaldevex.install.wxapi.bean.WxAccessToken;
import com.jaldevex.install.wxapi.bean.WxUserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.base.login.WxLoginManager;
import app.base.login.WxApiCallback;
import app.base.login.WxLoginApi;
import app.data.api.ApiException;

import java.io.IOException;

/**
 * Description:微信登录后回调返回
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * One instance per activity, used for both the token and the user-info requests.
     */
    public WxLoginApi loginApi = new WxLoginApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures while handling the launch intent are only printed, and the activity stays open.
        try {
            WxLoginManager.getInstance().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this one rather than the
        // launch intent.
        setIntent(intent);
        WxLoginManager.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses are handled; any other response type leaves the activity open with
        // no feedback.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
            handleAuthResponse(resp);
    }

    /**
     * 授权回调处理
     */
    public final void handleAuthResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // If the returned state differs from the stored one, an error is shown and logged,
                // and the activity is not finished on this path.
                if (!WxLoginManager.getInstance().getState().equals(authResp.state)) {
                    Toast.makeText(this, R.string.fatal_error, Toast.LENGTH_LONG).show();
                    Log.e(TAG, getString(R.string.fatal_error) + ": " + authResp.state);
                    return;
                }
                // ERR_OK is the one case that does not finish here; finishing happens after the
                // user info arrives or an error is shown.
                requestAccessToken(authResp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.auth_canceled, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.auth_denied, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Toast.makeText(this, R.string.auth_unknown, Toast.LENGTH_LONG).show();
                finish();
        }
    }

    /**
     * 请求AccessToken
     */
    public final void requestAccessToken(SendAuth.Resp authResp) {
        // Exchanges the one-time auth code. The follow-up UI work is posted with runOnUiThread, so
        // these callbacks are handled as if they may arrive off the main thread.
        loginApi.getAccessToken(authResp.code, new WxApiCallback<WxAccessToken>() {
            @Override
            public void onSuccess(WxAccessToken wxAccessToken) {
                forwardAccessToken(WXEntryActivity.this, wxAccessToken);
            }

            @Override
            public void onError(Exception e) {
                forwardError(WXEntryActivity.this, e);
            }
        });
    }


    /**
     * 供内部类回调转发
     */
    public static void forwardAccessToken(WXEntryActivity activity, WxAccessToken wxAccessToken) {
        activity.loadUserInfo(wxAccessToken);
    }

    public static void forwardError(WXEntryActivity activity, Exception e) {
        activity.showLoginError(e);
    }


    /**
     * 加载用户信息
     */
    public final void loadUserInfo(WxAccessToken wxAccessToken) {
        // Both the access token and the openid from the token reply are needed to fetch the user
        // info.
        loginApi.getUserInfo(wxAccessToken.getAccess_token(), wxAccessToken.getOpenid(),
                new WxApiCallback<WxUserInfo>() {
                    @Override
                    public void onSuccess(WxUserInfo wxUserInfo) {
                        // User info is stored before the screen switch, so the return activity can
                        // read it from the manager.
                        WxLoginManager.getInstance().setUserInfo(wxUserInfo);
                        runOnUiThread(() -> {
                            Toast.makeText(WXEntryActivity.this, "微信授权成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(WXEntryActivity.this, WxLoginManager.getInstance().getReturnActivity());
                            startActivity(intent);
                            finish();
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        forwardError(WXEntryActivity.this, e);
                    }
                });
    }

    /**
     * An ApiException and an IOException each get their own message, and any other exception shows
     * its getMessage() text; every branch then finishes the activity on the UI thread.
     */
    public final void showLoginError(Exception e) {
        runOnUiThread(() -> {
            if (e instanceof ApiException) {
                Toast.makeText(this, R.string.toast_login_authen_exception,
                        Toast.LENGTH_LONG).show();
            } else if (e instanceof IOException) {
                Toast.makeText(this, R.string.toast_login_authen_error,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.toast_login_authen_failed, e.getMessage()),
                        Toast.LENGTH_LONG).show();
            }
            finish();
        });
    }


}
