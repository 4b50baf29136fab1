/*
 * Runs the login screen, which offers account-and-password login, a Jiguang one-tap login, WeChat
 * and Weibo authorization, and links to registration and password recovery. On create it binds
 * every click listener and then starts a preLogin. Only when preLogin reports 7000 does it show
 * the choice panel and open the one-tap dialog through quickLoginAuth. The password path and the
 * one-tap path both sign their parameters with an MD5 digest, disable the login controls, call
 * ApiClient on Dispatchers.IO and then act on the reply status. A successful reply saves the
 * token, reports to LoginManager, sets RESULT_OK and finishes, and every finish detaches
 * WxLoginManager.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.usercenter.LoginManager
import app.base.login.WxLoginManager
import app.util.DensityUtil
import app.util.Md5Util

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings

import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.alilogon.AppNoPassActivity
import com.gardevel.tool.R

import com.google.gson.Gson
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : ScopedActivity() {
    init {
        lazy(EmptyAction)
    }

    /**
     * Created on first use, so the Weibo SDK is only registered once authorizeWeibo runs.
     * Registration uses the application context rather than the activity.
     */
    private val weiboHandler: IWBAPI by lazy {
        val weiboAuth =
            AuthInfo(
                this,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                ""
            )
        val api = WBAPIFactory.createWBAPI(this)
        api.registerApp(applicationContext, weiboAuth)
        api
    }

    /**
     * One Gson instance is shared by both ApiClient requests, which use it to parse LoginInfo
     * replies.
     */
    private val gson = Gson()

    /**
     * Detaches WxLoginManager before finishing. This way the back button and a successful login
     * both undo the attach done by the WeChat click.
     */
    override fun finish() {
        WxLoginManager.getInstance().detach()
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    /**
     * Toggles only the password login button and the QQ, WeChat and Weibo controls. Back, register
     * and recover-password stay usable while a request is running.
     */
    private fun setLoginViewsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_login_button).setEnabled(enabled)
        findViewById<TextView>(R.id.tv_qq_login).setEnabled(enabled)
        findViewById<ImageView>(R.id.iv_qq_login).setEnabled(enabled)
        findViewById<TextView>(R.id.tv_wx_login).setEnabled(enabled)
        findViewById<ImageView>(R.id.iv_wx_login).setEnabled(enabled)
        findViewById<TextView>(R.id.tv_wb_login).setEnabled(enabled)
        findViewById<ImageView>(R.id.iv_wb_login).setEnabled(enabled)
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v ->
            finish()
        }
        findViewById<TextView>(R.id.tv_register).setOnClickListener { v ->
            startActivityForResult(
                Intent(
                    this@LoginActivity,
                    RegisterActivity::class.java
                ), 20000
            )
            overridePendingTransition(2130771999, 2130771996)
        }
        findViewById<TextView>(R.id.tv_recover_password).setOnClickListener { v ->
            startActivity(Intent(this@LoginActivity, AppNoPassActivity::class.java))
            overridePendingTransition(2130771999, 2130771996)
        }
        findViewById<TextView>(R.id.tv_login_button).setOnClickListener { v ->
            loginWithPassword(
                findViewById<EditText>(R.id.et_username).text.toString(),
                findViewById<EditText>(R.id.et_password).text.toString()
            )
            overridePendingTransition(2130771999, 2130771996)
        }

        // Attaches WxLoginManager to the application context before opening it, and finish
        // detaches it again. The same lambda serves both the icon and the label.
        val wechatClick:(View)->Unit = {
            WxLoginManager.getInstance().attach(applicationContext)
            WxLoginManager.getInstance().open(javaClass)
        }
        findViewById<ImageView>(R.id.iv_wx_login).setOnClickListener(wechatClick);
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener(wechatClick);

        // QqClickHandler does nothing when clicked, but these views are still wired here and
        // toggled by setLoginViewsEnabled.
        val qqClick: (View) -> Unit = QqClickHandler
        findViewById<ImageView>(R.id.iv_qq_login).setOnClickListener(qqClick);
        findViewById<TextView>(R.id.tv_qq_login).setOnClickListener(qqClick);

        val weiboClick:(View)->Unit = {
            authorizeWeibo()
        }
        findViewById<ImageView>(R.id.iv_wb_login).setOnClickListener(weiboClick)
        findViewById<TextView>(R.id.tv_wb_login).setOnClickListener(weiboClick)
    }

    /**
     * Builds the one-tap dialog, applies it with setCustomUIWithConfig and only then calls
     * loginAuth, so the config is in place before the SDK opens its page.
     */
    private fun quickLoginAuth() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val loginSettings = LoginSettings()
        loginSettings.setAutoFinish(true)
        //设置超时时间，单位毫秒
        loginSettings.timeout = 15 * 1000

        // The close icon sits at the top end with 30 px top and end margins. Tapping it runs
        // DismissClickCallback, which dismisses the authorization screen.
        val closeView = ImageView(this)
        closeView.setImageResource(R.drawable.jpush_ic_action_close2)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(0, 30, 30, 0)
        closeView.layoutParams = layoutParams
        // The width is taken from the real display size, which getRealMetrics filled in, and not
        // from the app window.
        val width = DensityUtil.convert(metrics.density, metrics.widthPixels.toFloat()).toInt()

        // The height scales the screen height by 360/667. For example, a 1334-pixel-tall display
        // gives 720f before DensityUtil.convert.
        val height = DensityUtil.convert(metrics.density, 360 * metrics.heightPixels / 667f).toInt()
        val portraitConfig: JVerifyUIConfig = JVerifyUIConfig.Builder()
            .setLogoHidden(false)
            .setLogoOffsetY(30)
            .setLogoImgPath("login_logo")
            .setNumberColor(Color.parseColor("#1e1e1e"))
            .setNumFieldOffsetY(124)
            .setLogBtnWidth(260)
            .setLogBtnHeight(40)
            .setLogBtnTextSize(15)
            .setLogBtnImgPath("btn_quick_login")
            .setCheckedImgPath("cb_login_check")
            .setUncheckedImgPath("cb_login_check")
            .setLogBtnText("一键登录")
            .setLogBtnOffsetY(224)
            .setSloganOffsetY(194)
            .setLogBtnTextColor(Color.WHITE)
            .setPrivacyOffsetY(20)
            .setPrivacyTextSize(12)
            .setAppPrivacyColor(Color.parseColor("#8c8c8c"), Color.parseColor("#0072ff"))
            .addCustomView(closeView, true, DismissClickCallback)
            .setDialogTheme(
                width,
                height,
                0,
                0,
                true
            )
            .build()

        JVerificationInterface.setCustomUIWithConfig(portraitConfig)

        // The choice panel is hidden for every result code. Only 6000 goes on to the server
        // exchange, and any other code is just logged together with the returned message.
        JVerificationInterface.loginAuth(this, loginSettings) { code, loginToken, operator ->
            findViewById<LinearLayout>(R.id.ll_choice).visibility = View.GONE
            if (code == 6000) {
                // on success the message is the login token, so it is not logged
                Log.d(
                    "JVerificationInterface",
                    "loginAuth code = " + code + ", operator = " + operator
                )
                // Clears the cached preLogin result once a token has arrived, then disables the
                // login controls until the server replies.
                JVerificationInterface.clearPreLoginCache()
                setLoginViewsEnabled(false)
                launch(Dispatchers.IO) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The digest input is "time-" + millis + "-loginToken-" + token + "-exID-" +
                    // exID + "-action-jiguanglogin" + salt. The raw token is signed, while the
                    // loginToken that is sent is URL-encoded. Any change to the order or the
                    // separators changes the digest.
                    val key =
                        currentTimeMillis.toString() +
                                "-loginToken-" + loginToken + "-exID" + "-" + "YOUR_EX_ID" +
                                "-action-" + "jiguanglogin" +
                                "YOUR_SIGN_SALT"
                    val signature = Md5Util.md5("time-$key")
                    // LinkedHashMap keeps the insertion order time, loginToken, exID, action,
                    // signature.
                    val params = LinkedHashMap<String, String>()
                    params["time"] = currentTimeMillis.toString()
                    // Falls back to the unencoded token if UTF-8 encoding throws.
                    params["loginToken"] = try {
                        URLEncoder.encode(loginToken, "UTF-8");
                    } catch (ex: UnsupportedEncodingException) {
                        loginToken
                    }
                    params["exID"] = "YOUR_EX_ID"
                    params["action"] = "jiguanglogin"
                    // If Md5Util returns null, no request is sent.
                    if (signature != null) {
                        params["signature"] = signature
                        val result = withContext(Dispatchers.IO) {
                            ApiClient.requestQuickLogin(params, LoginInfo::class.java, gson)
                        }
                        // Stamps the returned LoginInfo with the time taken before the request was
                        // built, not the time the reply arrived.
                        result.data?.apply {
                            lastLogin = currentTimeMillis
                        }
                        // The Toast and the view and activity changes are posted to
                        // Dispatchers.Main, because this coroutine runs on IO.
                        launch(Dispatchers.Main) {
                            Toast.makeText(this@LoginActivity, result.msg, Toast.LENGTH_LONG).show()
                            // Status 0 re-enables the controls for another try. Status 3 hands off
                            // to LoginManager's refused-account handling. Any other status that
                            // carries data is treated as success.
                            if (result.status == 0) {
                                setLoginViewsEnabled(true)
                            } else if (result.status == 3) {
                                LoginManager.handleRefusedAccount(this@LoginActivity)
                            } else if (result.data != null) {
                                LoginManager.saveToken(result.data.token)
                                LoginManager.onLoginSuccess(this@LoginActivity, result.data)
                                setResult(Activity.RESULT_OK);
                                finish()
                            }

                        }
                    }
                }
            } else {
                Log.d(
                    "JVerificationInterface",
                    "loginAuth code = " + code + ", message = " + loginToken
                )
            }
        }
    }

    /**
     * Sends an account-and-password login. The map holds action, username, passwd, time, from and
     * signature, with the password sent as entered.
     */
    private fun loginWithPassword(username: String, password: String) {
        val map = HashMap<String, String>()
        // Drops the last three digits of the millisecond string, so "1234567890123" becomes
        // "1234567890", which is whole seconds.
        val time =
            System.currentTimeMillis().toString().let { it.substring(0, it.length - 3) }
        // Signs username, time, password, the fixed "feedearn" source and the "login" action,
        // followed by the salt, in that order. The server fields must match these values for the
        // digest to agree.
        val signature =
            Md5Util.md5("username-$username-time-$time-passwd-$password-from-feedearn-action-loginYOUR_SIGN_SALT")
        map["action"] = "login"
        map["username"] = username
        map["passwd"] = password
        map["time"] = time
        map["from"] = "feedearn"
        // With a null digest nothing is sent and the controls are not disabled.
        if (signature != null) {
            map["signature"] = signature
            setLoginViewsEnabled(false)
            // Only the ApiClient call is moved to Dispatchers.IO through async. The toast and the
            // status handling after await run in the context this launch uses.
            launch {
                val currentTimeMillis = System.currentTimeMillis()
                val request = async(Dispatchers.IO) {
                    ApiClient.requestLogin(map, LoginInfo::class.java, gson)
                }
                val response = request.await()
                // Stamps the returned LoginInfo with the time taken just before the request
                // started.
                response.data?.apply {
                    lastLogin = currentTimeMillis
                }
                Toast.makeText(this@LoginActivity, response.msg, Toast.LENGTH_LONG).show()
                // The status handling matches the one-tap path: 0 re-enables the controls, 3 means
                // a refused account, and any other status with data completes the login.
                if (response.status == 0) {
                    setLoginViewsEnabled(true)
                } else if (response.status == 3) {
                    LoginManager.handleRefusedAccount(this@LoginActivity)
                } else if (response.data != null) {
                    LoginManager.saveToken(response.data.token)
                    LoginManager.onLoginSuccess(this@LoginActivity, response.data)
                    setResult(Activity.RESULT_OK);
                    finish()
                }
            }
        }
    }

    /**
     * Requests a preLogin with a 5000 ms timeout. The code treats 7000 as the cue to show the
     * choice panel and open the one-tap dialog, and only logs other codes, leaving the regular
     * login form in place.
     */
    private fun startPreLogin() {
        JVerificationInterface.preLogin(this, 5000) { code, content ->
            if (code == 7000) {
                findViewById<LinearLayout>(R.id.ll_choice).visibility = View.VISIBLE
                quickLoginAuth()
            } else {
                Log.d("JVerificationInterface", "preLogin code = " + code + ", message = " + content)
            }
        }
    }

    private fun authorizeWeibo(){
        // Each of the three outcomes only shows a toast.
        weiboHandler.authorize(object : WbAuthListener {
            override fun onComplete(result: Oauth2AccessToken?) {
                Toast.makeText(this@LoginActivity, "微博授权成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: UiError?) {
                Toast.makeText(this@LoginActivity, "微博授权失败", Toast.LENGTH_SHORT).show()
            }

            override fun onCancel() {
                Toast.makeText(this@LoginActivity, "微博授权取消", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The layout must be set before setupListeners, because its findViewById calls need the
     * inflated views. preLogin starts only after the listeners are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427365)
        setupListeners()
        startPreLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

}
