/*
 * Handles the second step of password recovery, where the user sets a new password using a token
 * taken from the launching intent's "token" extra. onCreate wires the buttons and reads the token,
 * and onNewIntent reads it again when the activity is reused. When the user confirms, the code
 * checks the password length and disables the button. It then posts the token and an MD5 digest of
 * the password on an IO coroutine and shows the server's message.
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
import app.util.Md5Util
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 找回密码第二步：输入新密码（token通过Intent extra传入）
 */
class RecoverPasswordStep2Activity : ScopedActivity() {
    /**
     * Set only when an intent carries a non-null "token" extra, and read by changePassword, so it
     * must be set before confirm is tapped.
     */
    private lateinit var mToken: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password_step2)
        setListeners()
        loadTokenFromIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadTokenFromIntent(intent)
    }

    /**
     * A null intent or a missing extra keeps whatever token was stored before.
     */
    private fun loadTokenFromIntent(intent: Intent?) {
        if (intent != null) {
            val extra = intent.getStringExtra("token")
            if (extra != null) {
                mToken = extra
            }
        }
    }

    /**
     * The back button also goes through here, so every exit uses the slide-out-right animation
     * with no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_out_right)
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener {
            changePassword()
        }
    }

    private fun changePassword() {
        val etNewPassword = findViewById<EditText>(R.id.et_new_password)
        val password = etNewPassword.text

        // Only a lower bound applies here: a 5-character entry shows a toast and sends nothing,
        // while any longer entry passes.
        if (password.length < 6) {
            Toast.makeText(this, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
            return
        }

        val btnConfirm = findViewById<TextView>(R.id.tv_confirm_button)
        // Disabled before launching, so a second tap cannot start another request.
        btnConfirm.isEnabled = false

        launch {
            val deferred = async(Dispatchers.IO) {
                val params = HashMap<String, String>()
                params["action"] = "backpwd_sub"
                params["token"] = mToken
                // Only the MD5 digest leaves the device; the !! asserts that md5 returned a value.
                params["password"] = Md5Util.md5(password.toString())!!
                ApiClient.postApiResult(params, Any::class.java)
            }
            // The toast is built only after the IO work finishes and the coroutine resumes.
            val result = deferred.await()
            Toast.makeText(this@RecoverPasswordStep2Activity, result.msg, Toast.LENGTH_LONG).show()
        }
    }
}
