/*
 * Changes the signed-in user's password. changePassword checks in order that the profile has a
 * bound phone, that both fields are filled and that the new password has at least six characters,
 * stopping at the first failure with a toast. It then disables the confirm button and sends an
 * edit_pwd request with the token and MD5 digests of both passwords on the IO dispatcher. Status 1
 * closes the screen, and any other status re-enables the button. The forgot-password link replaces
 * this screen with RecoverPasswordActivity.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.usercenter.LoginManager
import app.util.Md5Util
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ChangePasswordActivity : ScopedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        bindListeners()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_up)
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            startActivity(Intent(this@ChangePasswordActivity, RecoverPasswordActivity::class.java))
            // Finishing after the launch means backing out of recovery returns to the screen
            // before this one.
            finish()
        }
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener {
            changePassword()
        }
    }

    private fun changePassword() {
        val oldPassword = findViewById<EditText>(R.id.et_old_password).text
        val newPassword = findViewById<EditText>(R.id.et_new_password).text
        // The phone check comes first, so an account without a bound phone never reaches the
        // password checks.
        val mobile = LoginManager.loginInfo.userInfo.mobile
        if (mobile.isNullOrEmpty()) {
            Toast.makeText(this@ChangePasswordActivity, "请先绑定手机号", Toast.LENGTH_LONG).show()
            return
        }
        if (oldPassword.isNullOrEmpty()) {
            Toast.makeText(this@ChangePasswordActivity, "请输入原密码", Toast.LENGTH_LONG).show()
            return
        }

        if (newPassword.isNullOrEmpty()) {
            Toast.makeText(this@ChangePasswordActivity, "请输入新密码", Toast.LENGTH_LONG).show()
            return
        }

        // There is only a lower bound: "12345" is rejected, and "123456" or any longer text is
        // accepted.
        if (newPassword.length < 6) {
            Toast.makeText(this@ChangePasswordActivity, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
            return

        }

        findViewById<TextView>(R.id.tv_confirm_button).apply {
            isEnabled = false
        }
        launch {
            val changePasswordRequest = async(Dispatchers.IO) {
                val paramsMap = HashMap<String, Any?>().apply {
                    this["action"] = "edit_pwd"
                    this["token"] = LoginManager.loginInfo.token
                    // Only the MD5 digests of the two passwords are put into the request
                    // parameters, never the typed text.
                    this["old_pwd"] = Md5Util.md5(oldPassword.toString())!!
                    this["new_pwd"] = Md5Util.md5(newPassword.toString())!!
                }
                ApiClient.getApiResult(paramsMap, Any::class.java)
            }

            val apiResult = changePasswordRequest.await()
            Toast.makeText(this@ChangePasswordActivity, apiResult.msg, Toast.LENGTH_LONG).show()
            // Like the nickname screen, a failure leaves the typed fields as they are and only
            // re-enables the button.
            if (apiResult.status == 1) finish() else findViewById<TextView>(R.id.tv_confirm_button).isEnabled = true
        }
    }
}
