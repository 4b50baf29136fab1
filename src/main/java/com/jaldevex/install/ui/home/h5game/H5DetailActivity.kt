/*
 * Shows the detail page of one H5 game, picked by the type and id that Launcher puts into the
 * intent. onCreate wires the listeners first, then loadData checks the extras and fetches the
 * detail on the IO dispatcher. On success the result goes into mData and bindData fills the views
 * and removes the loading overlay. On failure showLateInitError turns that overlay into a retry
 * button that calls loadData again. Tapping a recommended item reopens this activity for that item
 * with the same type.
 */
package com.jaldevex.install.ui.home.h5game

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.home.BigPictureActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.widget.ScoreStar
import com.gardevel.tool.R
import app.base.ScopedActivity
import app.util.DensityUtil
import app.util.ImageLoadHelper
import app.util.AppContextHolder
import common.app.base.ui.home.h5game.GameRepository
import app.ui.CommentItemDecoration
import app.list.ScreenshotAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class H5DetailActivity : ScopedActivity() {
    /**
     * Assigned only when a fetch succeeds, just before bindData runs.
     */
    private lateinit var mData: H5GameDetailData
    /**
     * Read from the intent in loadData, where a negative value counts as invalid; the
     * recommendation listeners pass it on unchanged.
     */
    private var detailType = -1

    companion object Launcher {
        /**
         * The slide-in transition is applied only when the caller is an AppCompatActivity; any
         * other context starts the activity without it.
         */
        fun startActivity(context: Context, type: Int, id: String?) {
            context.startActivity(
                Intent(context, H5DetailActivity::class.java).apply {
                    putExtra("type", type)
                    putExtra("id", id)
                }
            )
            if (context is AppCompatActivity) {
                context.overridePendingTransition(
                    R.anim.animation_layout_slide_in_right,
                    R.anim.animation_layout_slide_hold
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_h5_game_detail)
        // Listeners are set before loading, so the screenshot list already has its layout manager
        // and spacing when bindData later sets its adapter.
        initListeners()
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        findViewById<CornerImageView>(R.id.iv_icon).run {
            Glide.with(this)
                .load(mData.cover)
                .into(ImageLoadHelper.createTarget(this, R.mipmap.ic_app_placeholder))
        }
        findViewById<TextView>(R.id.tv_name).text = mData.title
        findViewById<TextView>(R.id.tv_type).text = mData.clsname
        // The score string is halved onto the five-star row; a non-numeric string gives 0, which
        // leaves every star empty.
        val score = try {
            mData.score.toFloat() / 2
        } catch (ignored: NumberFormatException) {
            0f
        }
        findViewById<LinearLayout>(R.id.ll_score_stars).run {
            val fullStarCount = score.toInt()
            // The layout must hold at least five ScoreStar children. Example: score "7.5" gives
            // 3.75, so stars 0 to 2 are full, star 3 is filled to 0.75 and star 4 stays empty.
            for (i in 0..4) {
                val starView = this[i] as ScoreStar
                when {
                    i < fullStarCount -> {
                        starView.setStarPercent(1f)
                    }
                    i < score -> {
                        starView.setStarPercent(score - i)
                    }
                    else -> {
                        starView.setStarPercent(0f)
                    }
                }
            }
        }
        // The label shows the raw score text, not the halved value.
        findViewById<TextView>(R.id.tv_score).text = mData.score + "分"
        findViewById<RecyclerView>(R.id.rv_picture).run {
            // Tapping a screenshot opens the whole list in BigPictureActivity at the tapped
            // position.
            adapter = ScreenshotAdapter(mData.cutpics) { _, position ->
                BigPictureActivity.startActivity(
                    this@H5DetailActivity,
                    mData.cutpics,
                    position
                )
            }
        }
        // content is rendered as HTML markup, not as plain text.
        findViewById<TextView>(R.id.tv_introduction).text = Html.fromHtml(mData.content)
        findViewById<RecommendLine>(R.id.rl_recommend).run {
            setData(mData.tltj.map { it.toGameItemData() })
        }
        findViewById<RecommendLine>(R.id.rl_hot).run {
            setData(mData.rmyx.map { it.toGameItemData() })
        }

        // 移除最开始的转圈
        findViewById<FrameLayout>(R.id.fl_late_init_progress)?.run {
            (parent as ViewGroup).removeView(this)
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_picture).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // 8dp goes between screenshots; EdgeSpacingDecoration replaces it with a wider margin
            // at the outer edges.
            val itemSpacing = DensityUtil.dpToPx(context, 8f).toInt()
            addItemDecoration(EdgeSpacingDecoration(this, itemSpacing))
        }
        // Both recommendation rows reopen this activity for the tapped item and reuse the current
        // detailType.
        findViewById<RecommendLine>(R.id.rl_recommend)
            .setOnItemClickListener { item, _, _ ->
                Launcher.startActivity(this@H5DetailActivity, detailType, item.id)
            }
        findViewById<RecommendLine>(R.id.rl_hot)
            .setOnItemClickListener { item, _, _ ->
                Launcher.startActivity(this@H5DetailActivity, detailType, item.id)
            }
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            WebActivity.open(this@H5DetailActivity, mData.url)
        }
    }

    private fun loadData() {
        detailType = intent.getIntExtra("type", -1)
        val id = intent.getStringExtra("id")

        // Missing or invalid extras close the activity at once with a toast, before any request is
        // made.
        if (detailType < 0 || id.isNullOrEmpty()) {
            AppContextHolder.makeToast("参数错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        launch {
            // Only the repository call runs on the IO dispatcher; the code after withContext,
            // which touches views, runs back in the launch context.
            val result = withContext(Dispatchers.IO) {
                GameRepository.fetchH5Detail(detailType, id)
            }
            if (result.status && result.data != null) {
                mData = result.data!!
                bindData()
            } else {
                // A failure without a message shows no toast but still switches to the retry
                // state.
                if (!result.msg.isNullOrEmpty()) {
                    AppContextHolder.makeToast(result.msg, Toast.LENGTH_SHORT).show()
                }
                showLateInitError()
            }
        }
    }

    /**
     * Reuses the loading overlay: the spinner is hidden and the retry text shown. Tapping retry
     * swaps them back and calls loadData, which reads the extras again and refetches.
     */
    private fun showLateInitError() {
        findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_late_init_retry).run {
            visibility = View.VISIBLE
            setOnClickListener {
                this@H5DetailActivity.findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
                this@H5DetailActivity.findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
                loadData()
            }
        }
    }

    /**
     * Adds horizontal spacing to the screenshot list, with the base item spacing between items and
     * a wider margin at the two ends.
     */
    class EdgeSpacingDecoration(view: RecyclerView, itemSpacing: Int) :
        CommentItemDecoration(itemSpacing, 1) {
        /**
         * Used instead of the itemSpacing passed to the constructor at the first and last items,
         * so they always get 15dp of outer margin.
         */
        private val edgeSpacing = DensityUtil.dpToPx(view.context, 15f).toInt()
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Only the first and last positions change. With 4 items, position 0 gets edgeSpacing
            // on the left, position 3 gets it on the right, and positions 1 and 2 keep the base
            // offsets. With a single item only the left side is widened, because the first branch
            // matches first.
            when (position) {
                0 -> outRect.left = edgeSpacing
                state.itemCount - 1 -> outRect.right = edgeSpacing
            }
        }
    }
}
