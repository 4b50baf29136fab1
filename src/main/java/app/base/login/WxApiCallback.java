package app.base.login;

/**
 * Callback of one WxLoginApi request: exactly one of the two methods is called, on the worker
 * thread that ran the request.
 */
public interface WxApiCallback<T> {
    void onSuccess(T result);

    /**
     * e is an IOException, an ApiException, or an exception thrown while reading or parsing the
     * answer.
     */
    void onError(Exception e);
}
