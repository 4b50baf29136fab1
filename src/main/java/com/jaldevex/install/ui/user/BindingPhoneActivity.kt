package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import com.gardevel.tool.R

class BindingPhoneActivity : ScopedActivity() {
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
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        findViewById<TextView>(R.id.tv_get_verification_code).apply {
            isEnabled = false
        }
    }

    private fun submitBinding() {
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
    }
}
