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
        if (message.notificationExtras == null) {
            super.onNotifyMessageOpened(context, message)
            return
        }
        notificationOpened = true
        val i = Intent(context, MainActivity::class.java)
        // Required because a receiver Context is not an Activity.
        i.putExtra("cn.jpush.android.EXTRA", message.notificationExtras)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(i)

    }

    companion object {
        var notificationOpened = false
            private set

        fun consumeNotificationOpened(): Boolean {

            val res = notificationOpened
            notificationOpened = false
            return res
        }
    }
}
