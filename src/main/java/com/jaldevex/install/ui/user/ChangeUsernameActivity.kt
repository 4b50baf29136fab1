/*
 * Lets a logged-in user submit a new username. The confirm button's listener checks the typed text
 * locally and only calls changeUsername when the text is 2 to 20 ASCII letters or digits.
 * changeUsername disables the button, posts an edit_username request with the session token on the
 * IO dispatcher, and then shows the server's message in a toast from the activity's scope.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jaldevex.install.data.IntApiResult
import com.gardevel.tool.R

import app.base.ScopedActivity
import app.usercenter.ApiClient
import app.usercenter.LoginManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.util.regex.Pattern

class ChangeUsernameActivity : ScopedActivity() {

    /**
     * Matches any single character that is not an ASCII letter or digit, so find() succeeding
     * means the input holds at least one disallowed character; for example "ab_1" is rejected
     * because of "_".
     */
    private val usernamePattern = Pattern.compile("[^a-zA-Z0-9]")

    private fun changeUsername(username: String) {
        val confirmButton = findViewById<TextView>(R.id.tv_confirm_button)
        // The button is disabled before the request starts, so repeated taps cannot send a second
        // request while this one is running.
        confirmButton.isEnabled = false

        launch {
            val result: IntApiResult<Any> = async(Dispatchers.IO) {
                val param = hashMapOf<String, Any>(
                    "action" to "edit_username",
                    "token" to LoginManager.loginInfo.token,
                    "username" to username
                )
                ApiClient.postApiResult(param, Any::class.java)
            }.await()

            // The toast shows the server's message text whatever the returned status is.
            Toast.makeText(this@ChangeUsernameActivity, result.msg, Toast.LENGTH_LONG).show()

            result.status
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener {
            val etUsername = findViewById<EditText>(R.id.et_change_username)
            val newUsername = etUsername.text.toString()

            // Length counts UTF-16 chars. The checks run in this order, so a one-char input like
            // "#" gets the too-short message, not the character message.
            if (newUsername.length < 2) {
                Toast.makeText(this, "用户名长度不得小于2个字符", Toast.LENGTH_LONG).show()
            } else if (newUsername.length > 20) {
                Toast.makeText(this, "用户名长度不得大于20个字符", Toast.LENGTH_LONG).show()
            } else if (usernamePattern.matcher(newUsername).find()) {
                Toast.makeText(this, "用户名只允许大小写字母和数字", Toast.LENGTH_LONG).show()
            } else {
                changeUsername(newUsername)
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427359)
        bindClickListeners()
    }
}
