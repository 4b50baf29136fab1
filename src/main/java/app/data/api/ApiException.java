package app.data.api;

/**
 * A server answered, but with an error code instead of the data asked for.
 */
public class ApiException extends Exception {
    /**
     * The server's error code; WxLoginApi only passes non-zero errcode values.
     */
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
