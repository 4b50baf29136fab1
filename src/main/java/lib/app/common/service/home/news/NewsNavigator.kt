package lib.app.common.service.home.news

import android.content.Context
import android.content.Intent

/**
 * Opens a news article (extra "id") in the news screen, or a guide (type "2", the guides' cid in the news
 * data) in GuideWebActivity. The screens are named by class name.
 */
object NewsNavigator {
    const val NEWS_ACTIVITY = "com.jaldevex.install.ui.home.news.NewsWebActivity"
    const val GUIDE_ACTIVITY = "com.jaldevex.install.ui.home.news.GuideWebActivity"
    const val TYPE_GUIDE = "2"

    fun open(id: String, type: String?, context: Context) {
        // Any type other than "2", null included, opens the news screen.
        val intent = Intent().setClassName(context, if (type == TYPE_GUIDE) GUIDE_ACTIVITY else NEWS_ACTIVITY).putExtra("id", id)
        if (type != null) intent.putExtra("type", type)
        // A context that is not an activity has no task to start into, so it needs NEW_TASK.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The screens are named by string, so a class that can't be found only shows as
        // ActivityNotFoundException, which is logged and dropped.
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
