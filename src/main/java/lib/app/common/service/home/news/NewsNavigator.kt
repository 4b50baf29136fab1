package lib.app.common.service.home.news

import android.content.Context
import android.content.Intent

/**
 * Opens a news article (extra "id") in the news screen. The screen is named by class name, so
 * this router does not need the news screens in the build.
 */
object NewsNavigator {
    const val NEWS_ACTIVITY = "com.jaldevex.install.ui.home.news.NewsWebActivity"

    fun open(id: String, type: String?, context: Context) {
        val intent = Intent().setClassName(context, NEWS_ACTIVITY).putExtra("id", id)
        if (type != null) intent.putExtra("type", type)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
