// Stand-in for the Weibo SDK (the served one needs a native library that cannot load here; plain stand-in): outcome of an authorisation.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
