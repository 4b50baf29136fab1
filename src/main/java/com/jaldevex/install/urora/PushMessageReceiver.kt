/*
 * Handles the opening of a JPush notification. If the notification has extras, it starts
 * MainActivity with them and raises a flag in the companion object. Otherwise it passes the event
 * to the base receiver. consumeNotificationOpened reads the flag and clears it, so each opening is
 * reported to only the first caller that asks.
 */
package com.jaldevex.install.urora

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.jaldevex.install.ui.MainActivity

class PushMessageReceiver : JPushMessageReceiver() {


    val TAG = PushMessageReceiver::class.java.simpleName

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        Log.i(TAG, "onNotifyMessageOpened")
        // Notifications without extras keep the library's default open handling, and the flag
        // stays unchanged.
        if (message.notificationExtras == null) {
            super.onNotifyMessageOpened(context, message)
            return
        }
        notificationOpened = true
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("cn.jpush.android.EXTRA", message.notificationExtras)
        // A receiver's context is not an Activity, so starting an activity from it needs a new
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

    }

    companion object {
        var notificationOpened = false
            private set

        /**
         * Read-and-reset: a second call returns false until another notification with extras is
         * opened.
         */
        fun consumeNotificationOpened(): Boolean {

            val opened = notificationOpened
            notificationOpened = false
            return opened
        }
    }
}
