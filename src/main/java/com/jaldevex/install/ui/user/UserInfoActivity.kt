/*
 * Account settings screen for the logged-in user. onCreate wires each row to a sub-screen (phone,
 * username, password, nickname), to WeChat/Weibo/QQ binding, to logout, or to account
 * cancellation. Binding and cancellation both send a form map with an action and the current login
 * token through ApiClient on the IO dispatcher, then toast the server's message. A WeChat answer
 * arrives later through onNewIntent, which reads the user info WxLoginManager holds. Overrides of
 * startActivityForResult and finish add slide animations to every screen change.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.PromptDialog
import app.usercenter.ApiClient
import app.usercenter.LoginManager
import app.base.login.WxLoginManager
import com.jaldevex.install.wxapi.bean.WxUserInfo
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.gardevel.tool.R
import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserInfoActivity : ScopedActivity() {
    /* 空的延迟初始化*/
    private val emptyInit by lazy { }

    /**
     * Built and registered with the application context on the first Weibo bind, then reused for
     * later binds.
     */
    private val weiboClient: IWBAPI by lazy {
        val authInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
        val api = WBAPIFactory.createWBAPI(this)
        api.registerApp(applicationContext, authInfo)
        api
    }

    /** 2 WeChat (its answer comes back through onNewIntent), 3 Weibo (bound with its uid), 4 QQ. */
    fun onBindingSelected(type: Int) {
        when (type) {
            2 -> {
                // attach comes before open. open gets this class so the WeChat flow can return
                // here, where onNewIntent picks up the result.
                WxLoginManager.getInstance().attach(applicationContext)
                WxLoginManager.getInstance().open(javaClass)
            }
            3 -> weiboClient.authorize(object : WbAuthListener {
                override fun onComplete(result: Oauth2AccessToken?) {
                    // A null token gives a null uid, so bindThirdParty sends no "unique" entry.
                    bindThirdParty(3, result?.uid)
                }

                override fun onError(error: UiError?) {
                    Toast.makeText(this@UserInfoActivity, "微博授权失败", Toast.LENGTH_SHORT).show()
                }

                override fun onCancel() {
                    Toast.makeText(this@UserInfoActivity, "微博授权取消", Toast.LENGTH_SHORT).show()
                }
            })
            // QQ binding is handed to QqClickHandler together with the QQ row view.
            4 -> QqClickHandler(rl_qq)
        }
    }

    /* 绑定第三方*/
    fun bindThirdParty(type: Int, openId:String?=null, untie: Boolean = false) {
        // For example, binding Weibo with uid U sends action=binding, type=3, untie=0 and
        // unique=U. Passing untie=true sends untie=1.
        val param = HashMap<String, String>()
        param["action"] = "binding"
        param["token"] = LoginManager.instance.loginInfo.token
        param["type"] = type.toString()
        param["untie"] = if (untie) "1" else "0"
        if (null != openId)
            param["unique"] =  openId
        // All three binding rows are disabled as the request starts, so further taps on them do
        // nothing.
        rl_qq.isEnabled = false;
        rl_wx.isEnabled = false;
        rl_wb.isEnabled = false;

        /* 上传到服务器*/
        launch {
            // The post runs on the IO dispatcher. await suspends this coroutine until the result
            // arrives, and the toast is then shown from the launching coroutine.
            val request = async(Dispatchers.IO) { ApiClient.instance.postApiResult(param, Any::class.java) }
            val result = request.await()
            Toast.makeText(this@UserInfoActivity,result.msg,Toast.LENGTH_LONG).show()
        }
    }

    /* 注销账号*/
    fun cancelUser() {
        val param = HashMap<String, String>()
        param["action"] = "cancel_user"
        param["token"] = LoginManager.instance.loginInfo.token
        // Disabled so the cancellation dialog cannot be opened again while the request is running.
        tv_cancel_user.isEnabled = false;

        /* 上传到服务器*/
        launch {
            val request = async(Dispatchers.IO) { ApiClient.instance.postApiResult(param, Any::class.java) }
            val result = request.await()
            Toast.makeText(this@UserInfoActivity,result.msg,Toast.LENGTH_LONG).show()
        }
    }

    fun bindListeners() {
        iv_back.setOnClickListener { finish() }
        /* 设置绑定手机*/
        rl_phone.setOnClickListener { startActivityForResult(Intent(this, BindingPhoneActivity::class.java), 30003) }
        /* 设置修改账号*/
        rl_username.setOnClickListener { startActivityForResult(Intent(this, ChangeUsernameActivity::class.java), 30000) }
        /* 设置密码*/
        rl_change_password.setOnClickListener {
            // Changing the password needs a bound phone. A null or empty mobile only shows a
            // toast.
            val mobile = LoginManager.instance.loginInfo.userInfo.mobile
            /* 如果已经绑定了手机*/
            if (!mobile.isNullOrEmpty()) startActivityForResult(Intent(this, ChangePasswordActivity::class.java), 30001)
            /* 提示绑定手机*/
            else Toast.makeText(this,"请绑定手机号",Toast.LENGTH_LONG).show()
        }
        /* 昵称*/
        rl_nickname.setOnClickListener { startActivityForResult(Intent(this, ChangeNicknameActivity::class.java), 30002) }
        /* 微信绑定*/
        rl_wx.setOnClickListener { onBindingSelected(2) }
        /* QQ绑定*/
        rl_qq.setOnClickListener { onBindingSelected(4) }
        /* 微博绑定*/
        rl_wb.setOnClickListener { onBindingSelected(3) }
        /* 退出登录*/
        tv_logout.setOnClickListener { onLogoutClicked() }
        /* 永久注销账号*/
        tv_cancel_user.setOnClickListener { showCancelUserDialog() }
    }

    /* 退出登录*/
    fun onLogoutClicked() {
        // finish goes through the override below, so leaving the screen plays the exit animation.
        LoginManager.instance.logout(this)
        finish()
    }

    fun loadData() {

    }

    /* 永久注销账号*/
    fun showCancelUserDialog() {
        val builder = PromptDialog.Builder(this)
        builder.setTitle("注销账号")
        builder.setMessage("请确认是否永久注销账号")
        // The confirm button dismisses the dialog first and then sends the cancellation request.
        // The cancel button only dismisses it.
        builder.setPositiveButton("确定") { d, _ ->
            d.dismiss()
            cancelUser()
        }
        builder.setNegativeButton("取消") { d, _ -> d.dismiss() }
        builder.create().apply {
            // Not cancelable, so back and outside taps do not close the dialog and one of the two
            // buttons must be chosen.
            setCancelable(false)
            show()
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        // Each sub-screen opened with request codes 30000 to 30003 enters with this slide, because
        // the transition is set right after the start.
        overridePendingTransition(R.anim.right_enter, R.anim.left_exit)
    }

    override fun finish() {
        super.finish()
        // 0 means the screen underneath gets no enter animation. Only this screen slides out.
        overridePendingTransition(0, R.anim.right_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        bindListeners()
        loadData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Any new intent triggers this check. It binds only when WxLoginManager holds WeChat user
        // info, and it sends unionid as the unique key.
        val userInfo: WxUserInfo? = WxLoginManager.getInstance().userInfo
        if (null != userInfo) {
            bindThirdParty(2, userInfo.unionid)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
