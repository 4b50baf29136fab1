/*
 * Registers an account keyed by a phone number in two actions: requesting a verification code,
 * then submitting the form. sendCheckCode records the number the code was requested for, and
 * submitRegistration refuses to go on until that number is recorded and still matches the phone
 * field. Submission signs the fields and a seconds timestamp with MD5 and reads the register URL
 * on an IO coroutine into an IntApiResult. Status 1 returns RESULT_OK and closes the screen;
 * anything else re-enables the button.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.analytics.ApiUrls
import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.util.Md5Util
import com.gardevel.tool.R
import com.jaldevex.install.data.IntApiResult
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 注册页面
 */
class RegisterActivity : ScopedActivity() {

    /**
     * Written in sendCheckCode before the code request is sent, so it stays set even if that
     * request fails.
     */
    private lateinit var mVerificationCodePhone: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setListeners()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_out_right)
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener {
            sendCheckCode()
        }

        findViewById<TextView>(R.id.tv_next_button).setOnClickListener {
            submitRegistration()
        }

        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }
    }

    private fun submitRegistration() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val inputCode = findViewById<EditText>(R.id.et_verification_code).text.toString()
        val password = findViewById<EditText>(R.id.et_password).text.toString()

        // Checking isInitialized first avoids reading the lateinit field before any code was
        // requested.
        if (!::mVerificationCodePhone.isInitialized) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
            return
        }

        // An exact string comparison: requesting a code and then editing the number forces a new
        // request.
        if (phone != mVerificationCodePhone) {
            Toast.makeText(this, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show()
            return
        }

        // The bounds are inclusive, so 6 and 20 characters pass while 5 and 21 are rejected.
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(this, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show()
            return
        }

        val btnNext = findViewById<TextView>(R.id.tv_next_button)
        btnNext.isEnabled = false

        launch {
            // Whole seconds as a string, for example 1700000000123 ms gives "1700000000"; the same
            // value goes into both the signature and the URL.
            val time = (System.currentTimeMillis() / 1000).toString()
            // Fields are concatenated in a fixed order with a trailing constant, so changing the
            // order, a value or the constant changes the digest passed to registerUrl.
            val signature = Md5Util.md5("yzm-$inputCode-way-1-username-$phone-time-$time-passwd-$password-identity-$phone-from-feedearn-action-registerWithYzmAndUserNameYOUR_SIGN_SALT")!!
            val result = async(Dispatchers.IO) {
                try {
                    ApiClient.defaultGson.fromJson(
                        URL(ApiUrls.registerUrl(time, phone, password, phone, 1, inputCode, "feedearn", signature)).readText(),
                        IntApiResult::class.java
                    )
                } catch (e: Exception) {
                    // Any exception, such as a network or parse failure, becomes status 0, so the
                    // else branch below re-enables the button.
                    IntApiResult<Any>(0, "网络连接错误")
                }
            }.await()
            Toast.makeText(this@RegisterActivity, result.msg, Toast.LENGTH_LONG).show()
            // Only status 1 counts as success, and RESULT_OK tells the caller that registration
            // went through.
            if (result.status == 1) {
                setResult(RESULT_OK)
                finish()
            } else {
                btnNext.isEnabled = true
            }
        }
    }

    private fun sendCheckCode() {
        val et = findViewById<EditText>(R.id.et_phone)
        val phone = et.text
        // Counts characters, not digits: any 11-character entry is accepted.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }

        val btnGet = findViewById<TextView>(R.id.tv_get_verification_code)
        btnGet.isEnabled = false
        mVerificationCodePhone = phone.toString()

        launch {
            // 请求在后台发出，结果提示给用户；失败时可以重新获取
            val apiResult = async(Dispatchers.IO) {
                val params = HashMap<String, String>()
                params["action"] = "register_sendcode"
                params["phone"] = phone.toString()
                ApiClient.postApiResult(params, Any::class.java)
            }.await()
            Toast.makeText(this@RegisterActivity, apiResult.msg, Toast.LENGTH_LONG).show()
            // After a success the button stays disabled, and after any other status the user can
            // request again.
            if (apiResult.status != 1) btnGet.isEnabled = true
        }
    }
}
