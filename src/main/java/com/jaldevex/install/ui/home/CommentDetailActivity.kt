/*
 * Shows one comment with its replies on a full screen and lets the user like it or reply to it or
 * to any reply. start() stores the comment in a companion field and launches the screen for a
 * result from the given fragment. onCreate closes at once if that field was never set; otherwise
 * it inflates the layout, and initView() fills the header, wires the listeners and builds the
 * reply list. The see-more link, swipe refresh and popup dismissal all rebuild the reply list
 * through clearReplyPreview(). A like request runs on the IO dispatcher and updates the shared
 * comment object, then the Main dispatcher redraws the like icon and count from it.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.base.ScopedActivity
import app.category.InstallerApi
import app.ui.CommentInputPopup
import app.usercenter.LoginManager
import app.util.DensityUtil

import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.gardevel.tool.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  Entry point：
 *   CommentDetailActivity.start(fragment, commentData, requestCode)
 */
class CommentDetailActivity : ScopedActivity() {

    /**
     * The comment is passed through this static field rather than the Intent, so it must be set by
     * start() before the activity is created; if the process is recreated without start(), the
     * screen closes.
     */
    companion object {
        /**
         *  Comment object
         */
        private lateinit var COMMENT_DATA: GameCommentData

        /**
         * isInitialized stays false until start() first assigns the field and then stays true for
         * the life of the process, so a later open without start() shows the last comment passed
         * in.
         */
        private fun hasComment() = ::COMMENT_DATA.isInitialized

        fun start(fragment: Fragment, commentData: GameCommentData, requestCode: Int) {
            // Assigned before startActivityForResult, so the field is set by the time onCreate
            // checks it.
            this.COMMENT_DATA = commentData
            fragment.startActivityForResult(Intent(fragment.context, CommentDetailActivity::class.java), requestCode)
            // When the fragment has no activity, the safe call skips the transition and the screen
            // still opens.
            fragment.activity?.overridePendingTransition(
                2130771999,
                2130771996
            )
        }
    }

    /**
     * Pixel size used for both the divider height and its top margin; it stays 0 until initView()
     * sets it, and initView() runs before the first buildReplyPreview().
     */
    private var replyMargin = 0


    /**
     * Every close, including the early one in onCreate and the back button, plays this exit
     * transition after super.finish().
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means initView() and its findViewById calls never run
        // without a layout.
        if (!hasComment()) {
            finish(); return
        }
        setContentView(2131427360)
        initView()
    }

    /**
     *  Open reply popup
     */
    private fun startReply(replyName: String?) {
        // A null name passes no comment to the popup; both callers here pass a user name.
        val data = if (replyName != null) COMMENT_DATA else null

        // The dismiss callback rebuilds the reply list from COMMENT_DATA each time the popup
        // closes, whether or not anything was sent.
        CommentInputPopup(this, data, replyName, this).apply {
            showAtLocation(this@CommentDetailActivity.findViewById<RelativeLayout>(R.id.rl_root), Gravity.BOTTOM, 0, 0)
            setDismissCallback {
                // refresh
                clearReplyPreview()
            }
        }
    }



    //  Reply item view, with its like and reply controls hidden
    private fun createReplyItemView(data: GameCommentData): View {
        // Inflated without a parent, so the caller must add it to the reply container.
        val subItemView = View.inflate(this, 2131427422, null)
        subItemView.findViewById<CornerImageView>(R.id.iv_avatar).let {
            Glide.with(it)
                .load(data.avatar)
                .into(it)
        }
        subItemView.findViewById<TextView>(R.id.tv_name).apply {
            text = data.userName
        }
        subItemView.findViewById<TextView>(R.id.tv_time).apply {
            text = data.addTime
        }
        subItemView.findViewById<TextView>(R.id.tv_content).apply {
            text = data.comment
        }
        subItemView.findViewById<TextView>(R.id.tv_like_count).apply {
            visibility = View.GONE
        }
        subItemView.findViewById<ImageView>(R.id.iv_like).apply {
            visibility = View.GONE
        }
        subItemView.findViewById<TextView>(R.id.tv_reply_count).apply {
            visibility = View.GONE
        }
        subItemView.findViewById<ImageView>(R.id.iv_reply).apply {
            visibility = View.GONE
        }
        // Hiding the nested preview container keeps a reply from listing replies of its own.
        subItemView.findViewById<LinearLayout>(R.id.ll_reply_preview).apply {
            visibility = View.GONE
        }
        return subItemView
    }






    private fun initView() {
        // For example, 8 dp on a screen with density 3.0 gives 24 px; toInt() truncates any
        // fraction.
        replyMargin = DensityUtil.dpToPx(this, 8f).toInt()
        //  Show parent comment data
        findViewById<CornerImageView>(R.id.iv_avatar).let {
            Glide.with(it)
                .load(COMMENT_DATA.avatar)
                .into(it)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_name).apply {
            text = COMMENT_DATA.userName
        }
        findViewById<TextView>(R.id.tv_time).apply {
            text = COMMENT_DATA.addTime
        }
        findViewById<TextView>(R.id.tv_content).apply {
            text = COMMENT_DATA.comment
        }
        findViewById<ImageView>(R.id.iv_like).apply {
            // Same icon choice as the refresh after a like request; both read isLiked.
            setImageResource(if (COMMENT_DATA.isLiked) 2131492894 else 2131492893)
        }
        findViewById<TextView>(R.id.tv_like_count).apply {
            text = COMMENT_DATA.likeCount.toString()
        }
        findViewById<TextView>(R.id.tv_reply_count).apply {
            // The count is the size of the local list, so a null list shows 0.
            text = (COMMENT_DATA.replyList?.size ?: 0).toString()
        }

        // Rebuilds the replies after clearing the container, so nothing is appended twice.
        findViewById<TextView>(R.id.tv_see_more).setOnClickListener {
            clearReplyPreview()
        }

        findViewById<ImageView>(R.id.iv_reply).setOnClickListener {
            // The reply popup opens only when requireLoginActivity returns true; a header reply is
            // addressed to the comment's author.
            if (LoginManager.instance.requireLoginActivity(this)) {
                // Open reply popup
                startReply(COMMENT_DATA.userName)
            }
        }


        // Like
        findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            // The local isLiked flag stops a repeat request without a network call.
            if (COMMENT_DATA.isLiked) {
                //  Liked - cannot request again
                return@setOnClickListener
            }
            // Success needs both code 0 and data true; the count then rises locally, for example
            // from 5 to 6, and the like is recorded against the current game's id from
            // DetailPageActivity.
            launch(Dispatchers.IO) {
                val result = InstallerApi.likeComment(COMMENT_DATA.id)
                if (result.code == 0 && result.data == true) {
                    //  Like successful
                    COMMENT_DATA.likeCount = COMMENT_DATA.likeCount + 1
                    COMMENT_DATA.insertIsLiked(DetailPageActivity.requireItemData().id)
                } else if (!result.msg.isNullOrEmpty()) {
                    // When the server message contains this fixed text, the comment is marked
                    // liked without changing the count; the message is shown as a toast in either
                    // failure case.
                    if (result.msg.contains("\u5df2\u9876\u8e29")) {
                        COMMENT_DATA.insertIsLiked(DetailPageActivity.requireItemData().id)
                    }
                    launch(Dispatchers.Main) {
                        Toast.makeText(
                            this@CommentDetailActivity,
                            result.msg,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
                // This redraw runs after every response, successful or not, and reads the state
                // from COMMENT_DATA.
                launch(Dispatchers.Main) {
                    // Refresh UI
                    findViewById<ImageView>(R.id.iv_like).apply {
                        setImageResource(if (COMMENT_DATA.isLiked) 2131492894 else 2131492893)
                    }

                    findViewById<TextView>(R.id.tv_like_count).apply {
                        text = COMMENT_DATA.likeCount.toString()
                    }
                }
            }
        }

        // Refreshing rebuilds from local data without a network call; buildReplyPreview() ends by
        // clearing isRefreshing, which stops the spinner.
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            // refresh
            clearReplyPreview()
        }

        // Build reply preview
        buildReplyPreview()
    }


    /**
     *  Build reply preview
     */
    private fun buildReplyPreview() {
        // A null or empty list adds no views, not even the divider.
        COMMENT_DATA.replyList?.let {
            if (it.isNotEmpty()) {
                val container = findViewById<LinearLayout>(R.id.ll_reply_preview)

                // first divider
                ImageView(this).apply {
                    // With 8 dp, the divider is 8 dp tall and sits 8 dp below the header.
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, replyMargin)
                    lp.topMargin = replyMargin
                    layoutParams = lp
                    setImageResource(2131034182)
                }.also {
                    container.addView(it)
                }

                // add reply item
                for (item in it) {
                    val subItemView = createReplyItemView(item)
                    findViewById<LinearLayout>(R.id.ll_reply_preview).addView(subItemView)
                    // Tapping a reply opens the popup addressed to that reply's author.
                    subItemView.setOnClickListener {
                        startReply(item.userName)
                    }
                }
            }
        }
        // Runs whether or not any replies were added, so a pull to refresh always ends.
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
    }


    private fun clearReplyPreview() {
        // removeAllViews also drops the divider, so each rebuild adds exactly one divider and one
        // view per reply.
        findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()
        buildReplyPreview()
    }

}
