/*
 * Shows game comments with avatar, name, time, text, like state and counts, and under each one a
 * box holding up to three reply lines plus a link line giving the total reply count. Rows come
 * from the data list, context and getColor inherited from AdapterBase. Four setters store
 * callbacks for row, like-icon, reply-icon and single-reply taps. Each is read only when its tap
 * happens, so it can be set after binding. Pixel sizes and colours are resolved once in the
 * constructor and shared by every bind.
 */
package app.list

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil
import com.jaldevex.install.R
import com.jaldevex.install.data.GameCommentData
import com.bumptech.glide.Glide
import lib.base.adapter.AdapterBase

class CommentAdapter(context: Context) : AdapterBase<GameCommentData, CommentAdapter.GameCommentViewHolder>(context) {
    /**
     * At density 2 this spacing is 8 px, the reply margin 30 px and the indent 24 px.
     */
    private val spacingPx = DensityUtil.dpToPixels(context, 4f).toInt()
    private val replyMarginPx = DensityUtil.dpToPixels(context, 15f).toInt()
    private val indentPx = spacingPx * 3
    private val linkColor = getColor(R.color.slate_600)
    private val textColor = getColor(R.color.slate_800)
    private var itemClickListener: ((GameCommentData, Int) -> Unit)? = null
    private var likeClickListener: ((GameCommentData,ImageView) -> Unit)? = null
    private var replyClickListener: ((GameCommentData,Int) -> Unit)? = null
    private var subReplyClickListener: ((GameCommentData,GameCommentData) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: GameCommentViewHolder, position: Int) {
        Glide.with(holder.avatar).load(data[position].avatar).into(holder.avatar)
        holder.name.text = data[position].userName
        holder.time.text = data[position].addTime
        holder.content.text = data[position].comment
        holder.likeIcon.setImageResource(if (data[position].isLiked) R.mipmap.like_2_24 else R.mipmap.like_24)
        holder.likeCount.text = data[position].likeCount.toString()
        // The count shown is the size of the loaded reply list, 0 when it is null.
        holder.replyCount.text = (data[position].replyList?.size ?: 0).toString()
        // The preview's parent must be a RelativeLayout for this cast; it aligns with the name's
        // start edge.
        val previewParams = holder.replyPreview.layoutParams as RelativeLayout.LayoutParams
        previewParams.addRule(RelativeLayout.ALIGN_START, holder.name.id)
        previewParams.marginEnd = replyMarginPx
        previewParams.topMargin = spacingPx * 2
        holder.replyPreview.layoutParams = previewParams
        holder.replyPreview.setBackgroundResource(R.drawable.frame_coloured_subtle)
        // Cleared each bind because holders are reused; a comment without replies keeps an empty
        // box.
        holder.replyPreview.removeAllViews()
        if (!data[position].replyList.isNullOrEmpty()) {
            holder.replyPreview.setPadding(0, (spacingPx * 1.5).toInt(), 0, 0)
            var j = 0
            //子评论
            for (reply in data[position].replyList!!) {
                // The post-increment lets only the first three replies through: with five replies,
                // items 0 to 2 are added and the loop skips the other two.
                if (j++ >= 3) continue
                holder.replyPreview.addView(buildReplyView(reply).apply {
                    // The callback gets the parent comment and the tapped reply, with the parent
                    // looked up by the position captured at bind.
                    setOnClickListener { subReplyClickListener?.invoke(this@CommentAdapter.data[position],reply) }
                })
            }
            holder.replyPreview.addView(TextView(context).apply {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = spacingPx
                params.bottomMargin = indentPx
                // Start margin equals the bottom margin, which is indentPx.
                params.marginStart = params.bottomMargin
                layoutParams = params
                setTextColor(linkColor)
                setTextSize(14f)
                //查看更多
                text = "查看全部${data[position].replyList!!.size}条回复 >"
            })

        }
        // Like and reply taps go to their own icons' listeners, not to this row listener.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(data[position],position) }
        holder.likeIcon.setOnClickListener { likeClickListener?.invoke(data[position],holder.likeIcon) }
        holder.replyIcon.setOnClickListener { replyClickListener?.invoke(data[position],position) }
    }

    /**
     * Here data is the reply passed in, not the adapter's list.
     */
    private fun buildReplyView(data: GameCommentData): TextView {
        return TextView(context).apply {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = spacingPx
            layoutParams = params
            setTextSize(14f)
            setTextColor(textColor)
            setPaddingRelative(indentPx, spacingPx / 2, indentPx, spacingPx / 2)
            val text = SpannableString("${data.userName}: ${data.comment}")
            // Colours only the user name, from index 0 to its length; the ": " and comment keep
            // textColor.
            text.setSpan(ForegroundColorSpan(linkColor),
                    0,
                    data.userName.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setText(text)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameCommentViewHolder {
        return GameCommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_comment, parent, false))
    }

    /**
     * Setters take non-null lambdas, so once a listener is set it can only be replaced.
     */
    fun setOnItemClickListener(listener: ((GameCommentData, Int) -> Unit)) {
        itemClickListener = listener
    }

    fun setOnLikeClickListener(listener: ((GameCommentData,ImageView) -> Unit)) {
        likeClickListener = listener
    }

    fun setOnReplyClickListener(listener: ((GameCommentData,Int) -> Unit)) {
        replyClickListener = listener
    }

    fun setOnSubReplyClickListener(listener: ((GameCommentData,GameCommentData) -> Unit)) {
        subReplyClickListener = listener
    }

    class GameCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar=itemView.findViewById<ImageView>(R.id.iv_avatar)
        val name = itemView.findViewById<TextView>(R.id.tv_name)
        val time = itemView.findViewById<TextView>(R.id.tv_time)
        val content = itemView.findViewById<TextView>(R.id.tv_content)
        val replyCount=itemView.findViewById<TextView>(R.id.tv_reply_count)
        val likeCount = itemView.findViewById<TextView>(R.id.tv_like_count)
        val replyPreview=itemView.findViewById<LinearLayout>(R.id.ll_reply_preview)
        val likeIcon=itemView.findViewById<ImageView>(R.id.iv_like)
        val replyIcon=itemView.findViewById<ImageView>(R.id.iv_reply)
    }
}
