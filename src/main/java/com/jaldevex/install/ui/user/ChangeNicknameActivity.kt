/*
 * Lets the signed-in user change their nickname. The confirm button validates the text locally,
 * and only then calls changeNickname. That method disables the button and sends an edit_nickname
 * request with the stored token on the IO dispatcher. It then toasts the server message and either
 * closes on status 1 or re-enables the button for another try.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.usercenter.LoginManager
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class ChangeNicknameActivity : ScopedActivity() {
    /**
     * Matches any character other than ASCII letters, digits and the CJK ideographs U+4E00 to
     * U+9FA5; one match anywhere in the nickname rejects it.
     */
    private val invalidCharPattern: Pattern = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_nickname)
        initViews()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_up)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.nickname_title)
        findViewById<TextView>(R.id.tv_tips).setText(R.string.nickname_tips)
        findViewById<EditText>(R.id.et_change_username).setHint(R.string.input_nickname_tips)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener {
            val nickname = findViewById<EditText>(R.id.et_change_username).text
            // Length bounds are inclusive, 2 to 20 characters: "a" fails, while "ab_c" passes the
            // length checks and is then rejected because "_" matches the pattern.
            if (nickname.length < 2) {
                Toast.makeText(this, "昵称长度不得小于2个字符", Toast.LENGTH_LONG).show()
            } else if (nickname.length > 20) {
                Toast.makeText(this, "昵称长度不得大于20个字符", Toast.LENGTH_LONG).show()
            } else if (invalidCharPattern.matcher(nickname).find()) {
                Toast.makeText(this, "昵称只允许中英文和数字", Toast.LENGTH_LONG).show()
            } else {
                changeNickname(nickname.toString())
            }
        }
    }

    private fun changeNickname(nickname: String) {
        findViewById<TextView>(R.id.tv_confirm_button).apply {
            isEnabled = false
        }
        launch {
            // The request runs in an async block on the IO dispatcher, while the await and the UI
            // updates after it stay in the activity's own scope.
            val changeUsernameRequest = async(Dispatchers.IO) {
                val paramsMap = HashMap<String, Any?>().apply {
                    this["action"] = "edit_nickname"
                    this["token"] = LoginManager.loginInfo.token
                    this["nickname"] = nickname
                }
                ApiClient.getApiResult(paramsMap, Any::class.java)
            }

            val apiResult = changeUsernameRequest.await()
            Toast.makeText(this@ChangeNicknameActivity, apiResult.msg, Toast.LENGTH_LONG).show()
            // The locally stored profile is not updated here; only the server receives the new
            // nickname.
            if (apiResult.status == 1) finish() else findViewById<TextView>(R.id.tv_confirm_button).isEnabled = true
        }
    }
}
