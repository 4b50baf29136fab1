// Stand-in for JPush/JCore (not served by any registry reachable here; plain stand-in, no push service): a notification the user opened.
package cn.jpush.android.api;

public class NotificationMessage {
    /** The notification's custom JSON, or null. */
    public String notificationExtras;

    public NotificationMessage() {
    }
}
