/*
 * Holds the signed-in session in memory and mirrors it in the private preferences file "sp0".
 * saveLoginInfo writes it and sets the memory copy, loadLoginInfo restores it when a token is
 * stored, and logout wipes both. A session is absent when it is the empty placeholder and expired
 * 30 days after lastLogin. The require-login methods test both and open LoginActivity under
 * request code 33333. saveToken must come before onLoginSuccess.
 */
package app.usercenter

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.LoginActivity

object LoginManager {

    /** Java and Kotlin callers reach the session as LoginManager.instance. */
    @JvmField
    val instance = this

    /** The token handed over by saveToken, written with the rest of the login by onLoginSuccess. */
    private var pendingToken: String? = null

    /**
     * Placeholder for no session; logout puts back this same object, which isLoggedOut tests for.
     */
    private val emptyLogin = LoginInfo("", "", LoginInfo.UserInfo("", "", "", "", "", "", 0, true))

    private var currentLogin: LoginInfo = emptyLogin

    /**
     * Returns true when a live session exists; otherwise clears the stored session, opens the
     * login screen for a result and returns false, so the caller should stop its action.
     */
    fun requireLoginActivity(activity: Activity): Boolean {
        return if (isLoggedOut() || isLoginExpired()) {
            logout(activity)
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), 33333)
            // 页面切换动画
            activity.overridePendingTransition(2130771999, 2130771996)
            false
        } else {
            true
        }
    }

    fun requireLoginFragment(fragment: Fragment): Boolean {
        return if (isLoggedOut() || isLoginExpired()) {
            // Without an attached context nothing can be started, so it returns false without
            // logging out or opening the login screen.
            val context = fragment.context ?: return false
            logout(context)
            fragment.startActivityForResult(Intent(context, LoginActivity::class.java), 33333)
            if (context is Activity) {
                context.overridePendingTransition(2130771999, 2130771996)
            }
            false
        } else {
            true
        }
    }

    /**
     * Always logs out first, then switches MainActivity to tab 3, or starts MainActivity and
     * closes the current activity.
     */
    fun goToMainTab(activity: Activity) {
        logout(activity)
        if (activity is MainActivity) {
            activity.showFragment(3)
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    fun logout(context: Context) {
        // clear() removes every key in "sp0", not only the login fields; apply() writes in the
        // background while the memory copy is reset at once.
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit().clear().apply()
        currentLogin = emptyLogin
    }

    val loginInfo: LoginInfo
        get() = currentLogin

    val token: String
        get() = currentLogin.token

    fun saveToken(token: String) {
        pendingToken = token
    }

    /**
     * Saves a successful login (with the token handed to saveToken) so the session survives a
     * restart for 30 days.
     */
    fun onLoginSuccess(context: Context, loginInfo: LoginInfo) {
        // The token from saveToken, if any, replaces the token in the result, then is cleared so a
        // later login does not reuse it.
        pendingToken?.let { loginInfo.token = it }
        pendingToken = null
        saveLoginInfo(context, loginInfo)
    }

    /**
     * Status 3: the server refuses the account (e.g. cancelled). No session is kept and the login
     * screen starts over so the form can be used again.
     */
    fun handleRefusedAccount(activity: Activity) {
        logout(activity)
        activity.recreate()
    }

    fun loadLoginInfo(context: Context) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).all.run {
            // 存在 token 时恢复登录信息
            if (containsKey("token")) {
                // Keys and types must match what saveLoginInfo writes; without a "token" key the
                // current session is left unchanged.
                currentLogin = LoginInfo(
                    script = get("script") as String?,
                    token = get("token").toString(),
                    userInfo = LoginInfo.UserInfo(
                        username = get("username").toString(),
                        nickname = get("nickname").toString(),
                        uid = get("uid").toString(),
                        avatar = get("avatar").toString(),
                        mobile = get("mobile") as String?,
                        birth = get("birth").toString(),
                        sex = get("sex") as Int,
                        couldRename = get("couldRename") as Boolean
                    )
                ).apply {
                    // lastLogin is not a constructor argument; a missing or non-Long value becomes
                    // 0, which isLoginExpired treats as expired.
                    lastLogin = (get("lastLogin") as? Long) ?: 0L
                }
            }
        }

    }

    fun isLoggedOut(): Boolean {
        return currentLogin == emptyLogin
    }

    fun isLoginExpired(): Boolean {
        // The limit is 1000L*60*60*24*30 = 2,592,000,000 ms, computed in Long; a lastLogin of 0 is
        // always far past it.
        return System.currentTimeMillis() - currentLogin.lastLogin > 1000L * 60 * 60 * 24 * 30
    }

    fun saveLoginInfo(context: Context, loginInfo: LoginInfo) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE)
            .edit()
            .putString("script", loginInfo.script)
            .putString("token", loginInfo.token)
            .putString("uid", loginInfo.userInfo.uid)
            .putString("username", loginInfo.userInfo.username)
            .putString("nickname", loginInfo.userInfo.nickname)
            .putString("mobile", loginInfo.userInfo.mobile)
            .putString("birth", loginInfo.userInfo.birth)
            .putString("avatar", loginInfo.userInfo.avatar)
            .putInt("sex", loginInfo.userInfo.sex)
            .putBoolean("couldRename", loginInfo.userInfo.couldRename)
            .putLong("lastLogin", loginInfo.lastLogin)
            .apply()
        // The 30-day count starts from the lastLogin value passed in, not from the time of this
        // call.
        currentLogin = loginInfo
    }

}
