// The accessors that kotlin-android-extensions generates for layout activity_user_info (the plugin
// does not exist for Maven): each view of the layout by its id, looked up in the activity.
package kotlinx.android.synthetic.main.activity_user_info

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gardevel.tool.R

/**
 * Every read does a new findViewById, with no cache. The types are non-null, so reading one before
 * setContentView, or in a layout without that id, throws.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.rl_phone: RelativeLayout get() = findViewById(R.id.rl_phone)
val Activity.rl_username: RelativeLayout get() = findViewById(R.id.rl_username)
val Activity.rl_change_password: RelativeLayout get() = findViewById(R.id.rl_change_password)
val Activity.rl_nickname: RelativeLayout get() = findViewById(R.id.rl_nickname)
val Activity.rl_wx: RelativeLayout get() = findViewById(R.id.rl_wx)
val Activity.rl_qq: RelativeLayout get() = findViewById(R.id.rl_qq)
val Activity.rl_wb: RelativeLayout get() = findViewById(R.id.rl_wb)
val Activity.tv_logout: TextView get() = findViewById(R.id.tv_logout)
val Activity.tv_cancel_user: TextView get() = findViewById(R.id.tv_cancel_user)
