/*
 * A focusable popup with a text field and a send button that posts a comment for the game open in
 * DetailPageActivity. With data set, the post is a reply to that comment; replyName only sets the
 * hint. submit checks the text and calls InstallerApi on the IO dispatcher inside the given scope.
 * It then reports the result by toast and, on success, closes and calls the submit listener.
 */
package app.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.category.InstallerApi
import com.gardevel.tool.R
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.ui.home.DetailPageActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A bottom input bar for a comment on the current detail page's game, or for a reply to
 * [data] (addressed to [replyName]). Sending posts through InstallerApi.submitCommentWithReply;
 * on success the popup closes and the submit listener runs.
 */
class CommentInputPopup(
    private val activity: Activity,
    private val data: GameCommentData?,
    replyName: String?,
    private val scope: CoroutineScope
) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.popup_comment_input, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    private var submitListener: (() -> Unit)? = null
    private val input: EditText = contentView.findViewById(R.id.et_comment_input)
    private val send: TextView = contentView.findViewById(R.id.tv_comment_send)

    init {
        // Resizes the window for the keyboard so the bar stays above it.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        if (replyName != null) {
            input.hint = "回复 $replyName"
        }
        send.setOnClickListener { submit() }
    }

    fun setOnSubmitListener(listener: () -> Unit) {
        submitListener = listener
    }

    fun setDismissCallback(callback: () -> Unit) {
        setOnDismissListener { callback() }
    }

    private fun submit() {
        val content = input.text.toString()
        // Whitespace-only text counts as empty and is not sent.
        if (content.isBlank()) {
            Toast.makeText(activity, "请输入评论内容", Toast.LENGTH_LONG).show()
            return
        }
        val game = DetailPageActivity.requireItemData()
        // Stays disabled until the call returns, so repeated taps don't post twice. It is enabled
        // again on both outcomes.
        send.isEnabled = false
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // A null data id posts a top-level comment rather than a reply.
                InstallerApi.submitCommentWithReply(game.id, game.name, content, data?.id)
            }
            send.isEnabled = true
            // Only code 0 counts as success; any other code shows the result's msg.
            if (result.code == 0) {
                Toast.makeText(activity, "发表评论成功", Toast.LENGTH_LONG).show()
                dismiss()
                submitListener?.invoke()
            } else {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
            }
        }
    }
}
