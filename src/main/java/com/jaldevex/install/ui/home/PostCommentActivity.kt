/*
 * Lets a signed-in user write a comment on one game and post it. start() stores the game id and
 * title in companion fields and launches the screen for a result; onCreate closes at once if
 * either is unset. initView() wires the back and post buttons, then checks login and opens
 * LoginActivity with request 10000 when needed; a non-OK result from it closes this screen.
 * Posting sends the text through InstallerApi.submitComment on the IO dispatcher; code 0 returns
 * RESULT_OK and closes the screen, while any other code shows the server message and leaves the
 * text in place.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import app.base.AppBaseActivity
import app.base.ScopedActivity
import app.category.InstallerApi
import app.usercenter.LoginManager

import com.jaldevex.install.ui.user.LoginActivity
import com.gardevel.tool.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 *  Entry point:
 *   PostCommentActivity.start(activity, gameId, title, requestCode)
 *
 */
class PostCommentActivity : ScopedActivity() {

    /**
     * Game id and title travel in static fields, so start() must run before this activity is
     * created; otherwise, as after the process is recreated, the screen closes.
     */
    companion object {
        private lateinit var GAME_ID: String
        private lateinit var TITLE: String

        /**
         * start() sets both fields together, and they keep their last values for later opens.
         */
        private fun hasGame() = ::GAME_ID.isInitialized && ::TITLE.isInitialized

        fun start(activity: AppBaseActivity, gameId: String, title: String, requestCode: Int) {
            this.GAME_ID = gameId
            this.TITLE = title

            // requestCode for callback
            activity.startActivityForResult(Intent(activity, PostCommentActivity::class.java), requestCode)
            activity.overridePendingTransition(
                2130771999,
                2130771996
            )
        }
    }


    /**
     * Every close plays this exit transition, including the early one in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!hasGame()) {
            finish(); return
        }
        setContentView(2131427372)
        initView()
    }


    /**
     *  Check login
     */
    private fun checkLogin() {
        // A logged-out or expired session is cleared through logout() before the login screen
        // opens; request 10000 is matched in onActivityResult.
        if (LoginManager.instance.isLoggedOut() || LoginManager.instance.isLoginExpired()) {
            LoginManager.instance.logout(this)
            val loginIntent = Intent(this, LoginActivity::class.java)
            startActivityForResult(loginIntent, 10000)
            overridePendingTransition(2130771999, 2130771996)
        }
    }


    /**
     *  Initialize view
     */
    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            val editText = findViewById<EditText>(R.id.et_content)
            // The text is read when the button is tapped; isNullOrBlank rejects empty and
            // whitespace-only input such as "   " with a fixed toast.
            val content = editText.text
            if (content.isNullOrBlank()) {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // async on the IO dispatcher and await() make the toast and finish() below run only
            // after the request returns.
            launch {
                val result = async(Dispatchers.IO) {
                    InstallerApi.submitComment(GAME_ID, TITLE, content.toString())
                }.await()
                // Only code 0 counts as posted.
                if (result.code == 0) {
                    Toast.makeText(this@PostCommentActivity,
                        "\u53d1\u8868\u8bc4\u8bba\u6210\u529f",
                        Toast.LENGTH_LONG)
                        .show()
                    // Report success to the caller
                    setResult(Activity.RESULT_OK)
                    // setResult comes before finish() so the caller receives RESULT_OK with its
                    // request code.
                    finish()
                } else {
                    // Failed to post comment
                    Toast.makeText(this@PostCommentActivity,
                        result.msg,
                        Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        // Login is checked after the listeners are wired, so the post button works once the user
        // returns from a login that succeeded.
        checkLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes other than 10000 are ignored.
        when (requestCode) {
            10000 -> {
                // Login was not completed
                if (resultCode != Activity.RESULT_OK) {
                    // Leaving the login screen without success closes this screen too, and the
                    // caller gets the default canceled result.
                    finish()
                }
            }
        }
    }
}
