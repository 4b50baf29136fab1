/*
 * Shows the signed-in user's avatar and nickname, or a default name and picture, and opens the
 * user-center screens from its rows. All state comes from LoginManager: onViewCreated binds the
 * clicks and fills the header, and showLoginState redraws it when the fragment is hidden or shown
 * and when a login or profile screen returns. The collection and subscribe rows first pass
 * requireLoginFragment, which may open the login screen under 33333.
 */
package app.usercenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.AboutActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.jaldevex.install.ui.user.alilogon.SendBackActivity
import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class UserCenterFragment : Fragment() {

    /**
     * Skips memory and disk caches so each load fetches the avatar URL again and a changed picture
     * at the same address shows; only refreshUserInfo uses these options.
     */
    private val avatarOptions = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)

    /**
     * 获取用户信息
     */
    private fun refreshUserInfo() {

        // A missing or expired session is cleared from storage while the views keep what the
        // layout shows; context!! throws if the fragment is not attached.
        if (LoginManager.isLoggedOut() || LoginManager.isLoginExpired()) {
            LoginManager.logout(context!!)
        } else { // 加载用户信息
            // Glide.with(view) ties the request to that view's lifecycle, so it stops when the
            // view goes away.
            Glide.with(requireView().findViewById<CornerImageView>(R.id.iv_user))
                .load(LoginManager.loginInfo.userInfo.avatar)
                .apply(avatarOptions)
                .into(requireView().findViewById<CornerImageView>(R.id.iv_user))
            requireView().findViewById<TextView>(R.id.tv_username).text = LoginManager.loginInfo.userInfo.nickname
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        requireView().findViewById<CornerImageView>(R.id.iv_user)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only isLoggedOut is tested here, so an expired but stored session still
                    // opens the profile screen.
                    if (LoginManager.isLoggedOut()) {
                        // Request code 10000 redraws the header in onActivityResult only when the
                        // login screen returns RESULT_OK.
                        startActivityForResult(Intent(context, LoginActivity::class.java), 10000)
                    } else {
                        val intent = Intent(context, AppUserInfoActivity::class.java)
                        // Request code 10001 redraws the header for any result the profile screen
                        // returns.
                        startActivityForResult(intent, 10001)
                    }
                    // 页面切换动画
                    activity?.overridePendingTransition(2130771999, 2130771996)
                }
            })
        requireView().findViewById<TextView>(R.id.tv_username)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (LoginManager.isLoggedOut()) {
                        startActivityForResult(Intent(context, LoginActivity::class.java), 10000)
                    } else {
                        val intent = Intent(context, AppUserInfoActivity::class.java)
                        startActivityForResult(intent, 10001)
                    }
                    activity?.overridePendingTransition(2130771999, 2130771996)

                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_feedback)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, SendBackActivity::class.java)
                    startActivity(intent)
                    activity?.overridePendingTransition(2130771999, 2130771996)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_my_collection)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // False means a login screen was started under 33333 or no context was
                    // attached; either way the collection screen is not opened.
                    if (!LoginManager.requireLoginFragment(this@UserCenterFragment)) return

                    val intent = Intent(context, MyCollectionActivity::class.java)
                    startActivity(intent)
                    activity?.overridePendingTransition(2130771999, 2130771996)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_my_subscribe)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Same gate as the collection row; the subscribe screen opens only with a
                    // live, unexpired session.
                    if (!LoginManager.requireLoginFragment(this@UserCenterFragment)) return

                    val intent = Intent(context, MySubscribeActivity::class.java)
                    startActivity(intent)
                    activity?.overridePendingTransition(2130771999, 2130771996)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_privacy_policy)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Opens without a login check and without overriding the transition, as does
                    // the download row below.
                    val intent = Intent(context, PrivacyPolicyActivity::class.java)
                    startActivity(intent)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_download_manage)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, DownloadTasksActivity::class.java)
                    startActivity(intent)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_about)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, AboutActivity::class.java)
                    startActivity(intent)
                    activity?.overridePendingTransition(2130771999, 2130771996)
                }
            })
    }

    private fun showLoginState(){

        // Only isLoggedOut decides here, not expiry, so an expired session still shows its name
        // and avatar until refreshUserInfo or a require-login check clears it.
        if (LoginManager.isLoggedOut()){
            // 未登录时的默认文字和头像
            requireView().findViewById<TextView>(R.id.tv_username).setText(R.string.user_default_name)
            requireView().findViewById<CornerImageView>(R.id.iv_user).let {
                view->
                Glide.with(view).load(2131492879).into(view)
            }
        }else{
            requireView().findViewById<TextView>(R.id.tv_username).let {
                view->
                view.text = LoginManager.loginInfo.userInfo.nickname
            }
            // Loads with Glide's default caching, unlike refreshUserInfo's uncached options.
            requireView().findViewById<CornerImageView>(R.id.iv_user).let {
                view->
                Glide.with(view).load(LoginManager.loginInfo.userInfo.avatar).into(view)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored; 10000 and 33333 redraw only on RESULT_OK, 10001 on any
        // result.
        when (requestCode) {
            10000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showLoginState()
                }
            }
            10001 -> {
                showLoginState()
            }
            33333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showLoginState()
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131427419, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Runs on both hide and show, so the header is redrawn from LoginManager each time the
        // fragment comes back into view.
        super.onHiddenChanged(hidden)
        showLoginState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() works here because the view from onCreateView is already set; listeners
        // are bound before the first header fill.
        bindClickListeners()
        refreshUserInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
