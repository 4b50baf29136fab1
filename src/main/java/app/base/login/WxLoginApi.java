/*
 * Builds the two OAuth URLs from the app id, the secret and the caller's values, and runs them
 * asynchronously through one shared OkHttp client. Each answer is parsed once into a JSON tree and
 * checked for a non-zero errcode. Only then is it mapped with Gson into the requested bean, and
 * the response is closed on every path.
 */
package app.base.login;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaldevex.install.wxapi.bean.WxAccessToken;
import com.jaldevex.install.wxapi.bean.WxUserInfo;

import java.io.IOException;

import app.data.api.ApiException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat's OAuth web API: the auth code for an access token, the token for the user's info.
 * An answer carrying "errcode" is reported as ApiException, a failed connection as IOException.
 */
public class WxLoginApi {

    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * The code is the one carried by the WeChat auth answer; the result is mapped into
     * WxAccessToken.
     */
    public void getAccessToken(String code, WxApiCallback<WxAccessToken> callback) {
        request("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WxLoginManager.WX_APP_ID
                + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code",
                WxAccessToken.class, callback);
    }

    public void getUserInfo(String accessToken, String openid, WxApiCallback<WxUserInfo> callback) {
        request("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid,
                WxUserInfo.class, callback);
    }

    private <T> void request(String url, Class<T> clazz, WxApiCallback<T> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    JsonObject json = gson.fromJson(body, JsonObject.class);
                    // An errcode of 0, or none at all, counts as success. For example,
                    // {"errcode":40001} becomes ApiException(40001, null), because there is no
                    // errmsg.
                    if (json.has("errcode") && json.get("errcode").getAsInt() != 0) {
                        callback.onError(new ApiException(json.get("errcode").getAsInt(),
                                json.has("errmsg") ? json.get("errmsg").getAsString() : null));
                        return;
                    }
                    callback.onSuccess(gson.fromJson(json, clazz));
                } catch (Exception e) {
                    // A body that is not a JSON object, or one Gson cannot map into the bean, also
                    // ends in onError.
                    callback.onError(e);
                } finally {
                    // This runs after the errcode return too, so the connection is released
                    // whichever way the answer went.
                    response.close();
                }
            }
        });
    }
}
