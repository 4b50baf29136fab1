/*
 * Binds a phone number to the signed-in account, or unties the one already bound, through a
 * two-step SMS code flow. sendVerificationCode records the number the code went to in
 * mVerificationCodePhone, and submitBinding refuses to go on unless the typed number matches it.
 * Both steps fetch a URL through request, which runs on the IO dispatcher and turns any failure
 * into a status-0 result, so the launched coroutines always have a message to toast. On success
 * the stored login info is rewritten, and the result code tells the caller whether a phone was
 * bound or untied.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.analytics.ApiUrls
import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.usercenter.LoginManager
import com.gardevel.tool.R
import com.jaldevex.install.data.IntApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class BindingPhoneActivity : ScopedActivity() {
    /**
     * Null until a code has been requested; it is set only after the phone passes the length
     * check.
     */
    private var mVerificationCodePhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_phone)
        bindListeners()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_up)
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener { sendVerificationCode() }
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener { submitBinding() }
    }

    private fun sendVerificationCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        // Only the length is checked, e.g. 13800138000 has 11 characters and passes.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        findViewById<TextView>(R.id.tv_get_verification_code).apply {
            isEnabled = false
        }
        mVerificationCodePhone = phone
        // A bound phone is untied (type 2) before another is bound (type 1).
        val type = if (LoginManager.loginInfo.userInfo.mobile.isNullOrEmpty()) 1 else 2
        launch {
            val result = request(ApiUrls.mobileCodeUrl(LoginManager.loginInfo.token, phone, type))
            Toast.makeText(this@BindingPhoneActivity, result.msg, Toast.LENGTH_LONG).show()
        }
    }

    private suspend fun request(url: String): IntApiResult<Any> = withContext(Dispatchers.IO) {
        try {
            // The whole response body is read as text and parsed into a raw IntApiResult, then
            // cast to IntApiResult<Any>.
            ApiClient.defaultGson.fromJson(URL(url).readText(), IntApiResult::class.java) as IntApiResult<Any>
        } catch (e: Exception) {
            // Any exception, including unparseable JSON, gives status 0 with a network-error
            // message, which submitBinding treats as a failed attempt.
            IntApiResult<Any>(0, "网络连接错误")
        }
    }

    private fun submitBinding() {
        // Checks run in this order and stop at the first failure: a code was requested, the code
        // has 6 characters, the phone has 11, the phone matches the one the code went to, and the
        // password has 6 to 20 characters.
        if (mVerificationCodePhone == null) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
            return
        }
        val code = findViewById<EditText>(R.id.et_verification_code).text.toString()
        if (code.length != 6) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show()
            return
        }
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        if (phone != mVerificationCodePhone) {
            Toast.makeText(this, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show()
            return
        }
        val password = findViewById<EditText>(R.id.et_new_password).text.toString()
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(this, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show()
            return
        }
        findViewById<TextView>(R.id.tv_confirm_button).isEnabled = false
        val loginInfo = LoginManager.loginInfo
        // Decided from the stored profile at tap time; that same snapshot picks the URL, builds
        // the saved copy and sets the result code.
        val untie = !loginInfo.userInfo.mobile.isNullOrEmpty()
        launch {
            val result = request(
                if (untie) ApiUrls.untieMobileUrl(loginInfo.token, phone, code)
                else ApiUrls.bindMobileUrl(loginInfo.token, phone, code)
            )
            Toast.makeText(this@BindingPhoneActivity, result.msg, Toast.LENGTH_LONG).show()
            if (result.status == 1) {
                // Result 1: the phone is bound, the profile redraws; 2: untied, bind another.
                LoginManager.saveLoginInfo(
                    this@BindingPhoneActivity,
                    loginInfo.copy(userInfo = loginInfo.userInfo.copy(mobile = if (untie) null else phone))
                )
                // Only a failed result re-enables the confirm button below, so a user can correct
                // the code and submit again.
                setResult(if (untie) 2 else 1)
                finish()
            } else {
                findViewById<TextView>(R.id.tv_confirm_button).isEnabled = true
            }
        }
    }
}
