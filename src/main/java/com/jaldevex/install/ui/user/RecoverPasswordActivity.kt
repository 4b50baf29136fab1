/*
 * Handles the first step of password recovery. The user requests a verification code for an
 * 11-character phone number, then submits a 6-character code to get a token that opens
 * RecoverPasswordStep2Activity. mVerificationCodePhone records the number the code was requested
 * for. checkVerificationCode refuses to go on until that field is set, and it requires the phone
 * field to still match it. Both requests go through ApiClient.postApiResult on the IO dispatcher,
 * keyed by an "action" parameter, and the server's message is shown as a toast.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.gardevel.tool.R
import com.google.gson.JsonObject

import app.base.ScopedActivity
import app.usercenter.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RecoverPasswordActivity : ScopedActivity() {

    /**
     * lateinit so checkVerificationCode can test isInitialized to tell whether any code has been
     * requested on this screen.
     */
    private lateinit var mVerificationCodePhone: String
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_close)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener {
            val phoneInput = findViewById<EditText>(R.id.et_phone)
            val phone: String = phoneInput.text.toString()
            // Length is the only check made here; the digits themselves are not validated.
            if (phone.length == 11) {
                sendVerificationCode(phone)
            } else {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            }
        }
        findViewById<TextView>(R.id.tv_next_button).setOnClickListener {
            checkVerificationCode()
        }
    }

    private fun sendVerificationCode(phoneNumber: String) {
        val verificationButton = findViewById<TextView>(R.id.tv_get_verification_code)
        // Disabled before the request and not re-enabled anywhere in this class, so one code can
        // be requested per visit.
        verificationButton.isEnabled = false
        // Stored before the request is sent, so it is set even if sending fails.
        mVerificationCodePhone = phoneNumber
        launch {
            val apiResult = async (Dispatchers.IO){
                val params = HashMap<String, Any>()
                params["action"] = "backpwd"
                params["phone"] = phoneNumber
                // The payload is typed as Any because only the message is read.
                ApiClient.postApiResult(params, Any::class.java)
            }.await()
            // Shown whether the request succeeded or failed.
            Toast.makeText(this@RecoverPasswordActivity, apiResult.msg, Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun checkVerificationCode() {
        // Reading the lateinit field before a code was requested would throw, so this check must
        // come first.
        if (!this::mVerificationCodePhone.isInitialized) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
            return
        }
        val verificationCodeInput = findViewById<EditText>(R.id.et_verification_code)
        if (verificationCodeInput.text.length != 6) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show()
            return
        }
        val phoneInput = findViewById<EditText>(R.id.et_phone)
        val phoneNumber: String = phoneInput.text.toString()
        if (phoneNumber.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        // Blocks a code requested for one number from being checked against a different number
        // typed later: for example, a code requested for A, with the field then changed to B, asks
        // the user to resend.
        if (phoneNumber != mVerificationCodePhone) {
            Toast.makeText(
                this,
                "填写的手机号与发送验证码的手机号不符，请重新发送验证码",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val nextButton = findViewById<TextView>(R.id.tv_next_button)
        // Prevents duplicate checks; it is re-enabled only when no token comes back.
        nextButton.isEnabled = false
        val code = verificationCodeInput.text.toString()
        launch {
            // The checked code is exchanged for the token that the second step sends.
            val apiResult = async(Dispatchers.IO) {
                val params = HashMap<String, Any>()
                params["action"] = "backpwd_check"
                params["phone"] = phoneNumber
                params["code"] = code
                ApiClient.postApiResult(params, JsonObject::class.java)
            }.await()
            // Null when the response has no data or no "token" key, and either case is treated as
            // a failed check.
            val token = apiResult.data?.get("token")?.asString
            if (token == null) {
                Toast.makeText(this@RecoverPasswordActivity, apiResult.msg, Toast.LENGTH_LONG).show()
                nextButton.isEnabled = true
            } else {
                // The token travels as the "token" extra. finish() removes this step, so Back from
                // step 2 does not return here.
                startActivity(Intent(this@RecoverPasswordActivity, RecoverPasswordStep2Activity::class.java).putExtra("token", token))
                finish()
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)
        initViews()
    }
}
