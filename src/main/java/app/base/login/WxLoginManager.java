/*
 * Keeps one instance for the whole process. attach creates and registers the IWXAPI once. open
 * records the return screen, clears the last user info and sends an auth request with a fresh
 * random state. handleIntent passes WeChat's answers to the given handler. The state and user info
 * stay here between the request and the screens that read them. detach drops the API, so a later
 * attach builds a new one.
 */
package app.base.login;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaldevex.install.wxapi.bean.WxUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * WeChat sign-in: sends the open SDK's auth request, remembers the screen that asked and the
 * state sent with it, and holds the user info that WXEntryActivity fetched with the answer.
 */
public class WxLoginManager {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static WxLoginManager instance;

    private Context context;
    private IWXAPI api;
    private String state = "";
    private Class<?> returnActivity;
    private WxUserInfo userInfo;

    public static synchronized WxLoginManager getInstance() {
        if (instance == null) {
            instance = new WxLoginManager();
        }
        return instance;
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
        // Only the first attach after creation or detach builds the API; later calls just replace
        // the stored context.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
    }

    /**
     * Asks WeChat for an auth code; WXEntryActivity gets the answer and starts returnActivity.
     */
    public void open(Class<?> returnActivity) {
        // Recorded before the API check, so even a call that sends nothing clears the previous
        // user's info.
        this.returnActivity = returnActivity;
        this.userInfo = null;
        if (api == null) {
            return;
        }
        // Each request gets its own UUID, which getState hands out to compare with the state in
        // the answer.
        state = UUID.randomUUID().toString();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        if (!api.sendReq(req)) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void detach() {
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Lets an entry screen that arrives after detach, or in a fresh process, rebuild the API
        // from itself.
        if (api == null && handler instanceof Context) {
            attach((Context) handler);
        }
        api.handleIntent(intent, handler);
    }

    public String getState() {
        return state;
    }

    public Class<?> getReturnActivity() {
        return returnActivity;
    }

    public WxUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(WxUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
