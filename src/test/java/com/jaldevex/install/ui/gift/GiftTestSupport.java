package com.jaldevex.install.ui.gift;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.usercenter.ApiClient;
import app.usercenter.LoginManager;

import com.jaldevex.install.data.IntApiResult;
import com.jaldevex.install.data.LoginInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.Accounts;

/** What the gift-screen tests share: laying a list out, and a logged-in user. */
final class GiftTestSupport {

    private GiftTestSupport() {
    }

    /** Lays the list out so its rows exist as views. */
    static void layout(RecyclerView list) {
        // A fixed 1080 by 4000 pixel frame, tall enough for the rows the tests read to be laid
        // out.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Registers a new user on the stub server with the app's account calls (register_sendcode, then register with the
     * SMS code) and keeps the login as the login screen does (LoginManager, login time now). A new user a test, so
     * the test holds no gift codes from earlier runs.
     */
    static LoginInfo loginNewUser(Context context) {
        // "139" plus 8 zero-padded digits gives an 11-digit phone number. For example, nextInt 42
        // gives "13900000042".
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        Map<String, Object> send = new LinkedHashMap<>();
        send.put("action", "register_sendcode");
        send.put("phone", phone);
        IntApiResult<Object> sent = ApiClient.INSTANCE.getApiResult(send, Object.class, ApiClient.INSTANCE.getDefaultGson());
        // Status 1 is success. The server's message becomes the failure text.
        assertEquals(sent.getMsg(), 1, sent.getStatus());
        Map<String, Object> register = new LinkedHashMap<>();
        register.put("action", "register");
        register.put("phone", phone);
        // The SMS code is read back from the stub, so no message is needed.
        register.put("code", Accounts.lastCode(phone));
        register.put("username", "gift" + phone);
        register.put("password", "123456");
        // Registration is posted, while the send-code call is a get.
        IntApiResult<LoginInfo> result = ApiClient.INSTANCE.postApiResult(register, LoginInfo.class, ApiClient.INSTANCE.getDefaultGson());
        assertEquals(result.getMsg(), 1, result.getStatus());
        LoginInfo info = result.getData();
        // The login time is set to now, as the login screen would set it.
        info.setLastLogin(System.currentTimeMillis());
        LoginManager.INSTANCE.saveLoginInfo(context, info);
        return info;
    }
}
