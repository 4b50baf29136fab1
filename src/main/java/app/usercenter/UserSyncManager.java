package app.usercenter;

import android.text.TextUtils;

import com.jaldevex.install.MyApplication;
import com.jaldevex.install.data.IntApiResult;
import com.jaldevex.install.data.LoginInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import app.concurrent.TaskExecutors;

/**
 * Brings the stored login up to date at start: the account's profile is fetched with the saved token
 * (action=userinfo) and saved in place of the stored one, keeping the token and the login time.
 * Nothing is fetched without a token; a failed fetch leaves the stored login as it is.
 */
public class UserSyncManager {

    /**
     * volatile so a thread reading instance outside the lock sees a fully built object.
     */
    private static volatile UserSyncManager instance;

    public static UserSyncManager getInstance() {
        if (instance == null) {
            synchronized (UserSyncManager.class) {
                if (instance == null) {
                    instance = new UserSyncManager();
                }
            }
        }
        return instance;
    }

    public void syncLogin(String token) {
        // Without a token there is nothing to authenticate with, so nothing is fetched.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The request runs on the single pool, and the save goes back to the main executor.
        TaskExecutors.getInstance().getSinglePool().execute(() -> {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("action", "userinfo");
            params.put("token", token);
            IntApiResult<LoginInfo.UserInfo> result = ApiClient.instance.getApiResult(params, LoginInfo.UserInfo.class, ApiClient.instance.getDefaultGson());
            // Only status 1 with data counts as success. Any failure leaves the stored login
            // untouched.
            if (result.getStatus() != 1 || result.getData() == null) {
                return;
            }
            TaskExecutors.getInstance().getMainExecutor().execute(() -> {
                LoginInfo current = LoginManager.instance.getLoginInfo();
                // The user may have logged out or in again meanwhile.
                if (!token.equals(current.getToken())) {
                    return;
                }
                // Keeps the current script and token and replaces only the profile. The login time
                // is copied over next.
                LoginInfo synced = new LoginInfo(current.getScript(), token, result.getData());
                synced.setLastLogin(current.getLastLogin());
                LoginManager.instance.saveLoginInfo(MyApplication.getAppContext(), synced);
            });
        });
    }
}
