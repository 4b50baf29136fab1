/*
 * Shows a recommendation's detail screen, which grows out of a scrolling image widget through a
 * shared-element transition and then lists the recommended games with live download state.
 * onCreate needs bitmaps cached through setImages and the "data" extra. populateScreen sets up the
 * transitions, transition names and snapshot callback. When the enter transition ends,
 * applyLayoutTransition re-anchors the list, moves the widget into the scroll container and starts
 * listening for downloads. onStop swaps the framework's activity transition state for a fresh
 * instance, and finishAfterTransition puts the saved one back before finishing.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat

import com.jaldevex.install.R
import app.list.GameListAdapter
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.databinding.ActivityRecommendScrollDetailBinding
import app.store.core.data.download.DownloadManager
import app.shared.core.widget.DownloadObserver
import app.ui.CommentItemDecoration
import com.jaldevex.install.transition.SharedElementTransition
import com.jaldevex.install.transition.TransitionUtils
import app.util.DensityUtil
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendScrollView

import java.lang.reflect.Field

@Suppress("DEPRECATION")
class RecommendScrollDetailActivity : AppCompatActivity() {

    /**
     * Inflated on first access; onCreate touches it only after the early-finish check, so a
     * finished-early activity never inflates the layout.
     */
    private val binding by lazy { ActivityRecommendScrollDetailBinding.inflate(layoutInflater) }

    /**
     * Null when the extra is missing; onCreate finishes in that case, and the later `!!` uses rely
     * on that early return.
     */
    private val recommendData by lazy {
        intent.getParcelableExtra<HomeData.HomeRecommendData>("data")
    }

    private var adapter: GameListAdapter? = null

    /**
     * Does nothing until setupGameList has set adapter; runOnUiThread makes updateProgress touch
     * the list on the main thread. It is registered in applyLayoutTransition and removed in
     * onDestroy.
     */
    private val downloadListener = object : DownloadObserver.Listener() {
        override fun onDownloadChanged(event: DownloadObserver.Event) {
            adapter?.let {
                runOnUiThread {
                    it.updateProgress(event, binding.gameList)
                }
            }
        }
    }
    /**
     * Holds the original transition state captured on the first onStop; non-null means the field
     * currently holds a replacement instance.
     */
    private var savedTransitionState: Any? = null
    /**
     * Reflective handle on Activity's private mActivityTransitionState, resolved when the activity
     * object is constructed, so a missing field throws at construction.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private val transitionStateField: Field =
        Activity::class.java.getDeclaredField("mActivityTransitionState").apply { isAccessible = true }

    @SuppressLint("SoonBlockedPrivateApi")
    override fun finishAfterTransition() {
        // Stop any ongoing scroll of the body
        binding.bodyScroll.run {
            // Halting nested scrolling and any fling keeps the body from moving while the return
            // transition captures it.
            stopNestedScroll()
            fling(0)
        }
        // Restore the transition state saved in onStop
        try {
            val state = savedTransitionState
            // Restores only when onStop swapped the state; any reflection failure is logged and
            // finishing still proceeds.
            if (state != null) {
                transitionStateField.set(this, state)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.finishAfterTransition()
    }

    private fun applyLayoutTransition() {
        // Apply the detail layout
        val constraintSet = ConstraintSet()
        // Detaches the recycler's top from its current anchor and pins it below guideBegin.
        with(constraintSet) {
            clone(binding.root)
            clear(R.id.recycler, ConstraintSet.TOP)
            connect(R.id.recycler, ConstraintSet.TOP, R.id.guideBegin, ConstraintSet.BOTTOM)
            applyTo(binding.root)
        }

        // Switch the views
        binding.root.removeView(binding.recommendScroll)
        // The widget was just removed from the root because a view with a parent cannot be added
        // elsewhere; index 0 puts it first in the scroll container. start() resumes the animation
        // paused in onCreate and populateScreen.
        binding.scrollContainer.addView(binding.recommendScroll, 0)
        binding.recommendScroll.start()

        DownloadManager.getInstance().addListener(downloadListener)
    }

    private fun populateScreen(bitmaps: List<Bitmap>) {
        binding.recommendScroll.pause()

        // The enter transition overshoots with tension 1.5 over 600 ms. Its listener runs
        // applyLayoutTransition once at the end and removes itself on end or cancel, so later runs
        // of the same transition do not repeat it.
        val transitionEnter = SharedElementTransition()
            .setInterpolator(OvershootInterpolator(1.5f))
            .setDuration(600)
            .addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                override fun onTransitionEnd(transition: Transition) {
                    applyLayoutTransition()
                    transition.removeListener(this)
                }

                override fun onTransitionCancel(transition: Transition) {
                    transition.removeListener(this)
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            })

        // One 400 ms decelerating transition serves as both the return and the exit transition.
        val transitionReturn = SharedElementTransition()
            .setInterpolator(DecelerateInterpolator())
            .setDuration(400)
        window.setSharedElementEnterTransition(transitionEnter)
        window.sharedElementReturnTransition = transitionReturn
        window.sharedElementExitTransition = transitionReturn

        // The framework pairs shared elements between activities by transition name, so these must
        // match the names used on the launching side.
        ViewCompat.setTransitionName(binding.recommendScroll, VIEW_NAME_WIDGET)
        ViewCompat.setTransitionName(binding.background, VIEW_NAME_BACKGROUND)
        ViewCompat.setTransitionName(binding.bodyScroll, VIEW_NAME_SCROLL)
        ViewCompat.setTransitionName(binding.titleText, VIEW_NAME_TITLE)

        // onCreate has already returned when the data is null, so this `!!` is reached only with
        // data present.
        val data = recommendData!!
        binding.titleText.text = data.title
        binding.toolbarTitle.text = data.title

        binding.recommendScroll.setData(bitmaps)
        // Seeds the widget's startTimestamp from the "progress" extra, or 0 if the extra is
        // absent.
        binding.recommendScroll.startTimestamp = intent.getLongExtra("progress", 0L)

        setEnterSharedElementCallback(RecommendScrollSharedElementCallback())

        // Resize the recycler to full screen
        val displayMetrics = resources.displayMetrics
        // The list fills the screen minus 68 dp; if dpToPx gives 204 px, a 2000 px screen yields a
        // 1796 px list.
        val height = DensityUtil.dpToPx(this, 68f).toInt()
        val listHeight =
            displayMetrics.heightPixels - height
        with(binding.gameList) {
            // The cast assumes the list sits in a LinearLayout and throws ClassCastException
            // otherwise.
            val params = layoutParams as LinearLayout.LayoutParams
            params.height = listHeight
            layoutParams = params
        }
    }

    override fun onDestroy() {
        DownloadManager.getInstance().removeListener(downloadListener)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // cachedBitmaps is static and must be filled by setImages before launch; without it or the
        // data, the activity finishes without showing content.
        val bitmaps = cachedBitmaps
        if (bitmaps == null || recommendData == null) {
            finish()
            return
        }

        setContentView(binding.root)

        // The widget stays paused through the enter transition until applyLayoutTransition starts
        // it.
        binding.recommendScroll.pause()

        populateScreen(bitmaps)
        setupGameList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to DownloadManager along with this activity.
        DownloadManager.getInstance().onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onStop() {
        // Save the transition state and replace it with a fresh instance
        try {
            // Only the first stop captures the state; later stops keep the original object. The
            // replacement is built through the runtime class's no-arg constructor, made accessible
            // first.
            if (savedTransitionState == null) {
                // A null field makes `!!` throw, which the catch below logs before onStop
                // continues.
                val state = transitionStateField.get(this)!!
                savedTransitionState = state
                val targetState = state::class.java.getDeclaredConstructor().let {
                    it.isAccessible = true
                    it.newInstance()
                }
                transitionStateField.set(this, targetState)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }

    private fun setupGameList() {
        binding.backButton.setOnClickListener {
            finishWithTransition()
        }

        // Spaces items 12 dp apart, with no spacing at the outer edges.
        binding.gameList.addItemDecoration(CommentItemDecoration(
            DensityUtil.dpToPx(this, 12f).toInt(), includeEdge = false))

        // With no data or games the method returns without an adapter, so download events are then
        // ignored.
        val data = recommendData ?: return
        val gameList = data.games ?: return

        // Each game takes its progress and status from any existing task with the same
        // downloadUrl. For example, a task with downtype 3 and fdownprogress 0.4 yields progress 1
        // and status 3.
        val games = gameList.map { it.toGameItemData().apply {
            val item = DownloadManager.getInstance().findTask(downloadUrl)
            if (item != null) {
                progress = item.fdownprogress
                // A finished task shows full progress; status follows the stored downtype.
                if (item.downtype >= 3) {
                    progress = 1f
                }
                status = item.downtype
            }
        } }

        val adapter = GameListAdapter(this)
        adapter.setData(games)
        adapter.setItemClickListener(GameClickListener())
        adapter.setOnActionClickListener(GameActionListener())
        // Stored so downloadListener can push progress into the same adapter.
        this.adapter = adapter
        binding.gameList.adapter = adapter
    }

    private fun finishWithTransition() {
        supportFinishAfterTransition()
    }

    private inner class GameClickListener : Function2<GameItemData, Int, Unit> {
        /**
         * Opens the detail page for the tapped game, passing the recommendation title or an empty
         * string when it is null.
         */
        override fun invoke(data: GameItemData, position: Int) {
            DetailPageActivity.launch(
                this@RecommendScrollDetailActivity, data, recommendData!!.title ?: "", 11000
            )
        }
    }

    private inner class GameActionListener : Function2<GameItemData, Int, Unit> {
        override fun invoke(data: GameItemData, position: Int) {

            // Without a download URL, the action button falls back to the detail page.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                DetailPageActivity.launch(
                    this@RecommendScrollDetailActivity, data, recommendData!!.title ?: "", 11000
                )
                return
            }

            // Status picks the action: 0 adds a task or opens the URL, 1 pauses, 2 starts, and 3
            // or 5 installs the stored task. Any other value does nothing.
            when (data.status) {
                0 -> {
                    // Items that can't be downloaded open their downloadUrl in a viewer instead. A
                    // non-empty result from addTask is a message shown to the user.
                    if (data.isDown) {
                        val checkInstallResult =
                            DownloadManager.getInstance().addTask(null, data.toDownloadData())
                        if (!TextUtils.isEmpty(checkInstallResult)) {
                            Toast.makeText(
                                this@RecommendScrollDetailActivity,
                                checkInstallResult,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    } else {
                        data.downloadUrl?.let { url ->
                            if (!url.isBlank()) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)))
                            }
                        }
                    }
                }
                1 -> {
                    DownloadManager.getInstance().pause(data.downloadUrl)
                }
                2 -> {
                    DownloadManager.getInstance().start(data.downloadUrl)
                }
                3, 5 -> {
                    val downloadData = DownloadManager.getInstance().findTask(data.downloadUrl)
                    DownloadManager.getInstance().installApp(this@RecommendScrollDetailActivity, downloadData)
                }
            }
        }
    }

    /**
     * Rebuilds Bundle snapshots that carry a corner key as ImageViews, with the bitmap shown and
     * the corner array kept in the tag. At the start of the transition, the snapshot corners are
     * applied to the real views; at the end, the widget's radius is cleared and the background's
     * own radii come back.
     */
    class RecommendScrollSharedElementCallback : SharedElementCallback() {
        override fun onCreateSnapshotView(context: Context, snapshot: Parcelable?): View? {
            if (snapshot is Bundle) {
                // The scroll keys are checked first, so a bundle holding both corner keys becomes
                // the scroll snapshot.
                if (snapshot.containsKey(SNAPSHOT_SCROLL_CORNER)) {
                    return ImageView(context).apply {
                        setImageBitmap(
                            snapshot.getParcelable(SNAPSHOT_SCROLL_BITMAP)
                        )
                        tag = snapshot.getFloatArray(SNAPSHOT_SCROLL_CORNER)
                    }
                }
                if (snapshot.containsKey(SNAPSHOT_BG_CORNER)) {
                    return ImageView(context).apply {
                        setImageBitmap(
                            snapshot.getParcelable(SNAPSHOT_BG_BITMAP)
                        )
                        tag = snapshot.getFloatArray(SNAPSHOT_BG_CORNER)
                    }
                }
            }

            return super.onCreateSnapshotView(context, snapshot)
        }

        override fun onSharedElementEnd(
            names: MutableList<String>,
            views: MutableList<View>,
            snapshots: MutableList<View>?
        ) {
            // Without snapshots there are no corner arrays to apply, so nothing changes.
            if (snapshots == null) {
                return
            }

            for (i in names.indices) {
                val name = names[i]
                if (name == VIEW_NAME_WIDGET) {
                    val scroll = views[i] as RecommendScrollView
                    scroll.setCornerRadius(0f)

                    val loc = IntArray(2)
                    scroll.getLocationOnScreen(loc)
                    // The view lies wholly above the screen when its top is above minus its
                    // height. For example, with a 300 px height and a top at -450, its bounds
                    // become top -300 and bottom 0, so it sits just above the screen edge.
                    if (loc[1] < -scroll.height) {
                        // The view lies entirely above the screen
                        TransitionUtils.setLeftTopRightBottom(scroll, 0, -scroll.height, scroll.right, 0)
                    }

                } else if (name == VIEW_NAME_BACKGROUND) {
                    val bg = views[i] as CornerImageView
                    // The tag holds the radii that onSharedElementStart saved from bg.corners, so
                    // that callback must run first.
                    val corner = bg.tag as FloatArray
                    bg.setCornerRadii(corner[0], corner[1], corner[2], corner[3])
                }
            }
        }

        override fun onSharedElementStart(
            names: MutableList<String>,
            views: MutableList<View>,
            snapshots: MutableList<View>?
        ) {
            if (snapshots == null) {
                return
            }

            for (i in names.indices) {
                val name = names[i]
                if (name == VIEW_NAME_WIDGET) {
                    val scroll = views[i] as RecommendScrollView
                    // The snapshot's tag is the corner array that onCreateSnapshotView stored.
                    scroll.setCornerRadius(snapshots[i].tag as FloatArray)

                } else if (name == VIEW_NAME_BACKGROUND) {
                    val backCorner = snapshots[i].tag as FloatArray
                    val bg = views[i] as CornerImageView
                    // Keeps the background's own radii in its tag so onSharedElementEnd can
                    // restore them.
                    bg.tag = bg.corners
                    bg.setCornerRadii(backCorner[0], backCorner[1], backCorner[2], backCorner[3])
                }
            }
        }

    }

    companion object {
        private const val VIEW_NAME_WIDGET = "recommendScrollDetailActivity:recommend_scroll"
        private const val VIEW_NAME_BACKGROUND = "recommendScrollDetailActivity:background"
        private const val VIEW_NAME_SCROLL = "recommendScrollDetailActivity:body_scroll"
        private const val VIEW_NAME_TITLE = "recommendScrollDetailActivity:title"
        /**
         * Bundle keys that onCreateSnapshotView looks for in incoming snapshots.
         */
        private const val SNAPSHOT_SCROLL_CORNER = "recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner"
        private const val SNAPSHOT_SCROLL_BITMAP = "recommendScrollDetailActivity:sharedElement:snapshot:scroll:bitmap"
        private const val SNAPSHOT_BG_CORNER = "recommendScrollDetailActivity:sharedElement:snapshot:bg:corner"
        private const val SNAPSHOT_BG_BITMAP = "recommendScrollDetailActivity:sharedElement:snapshot:bg:bitmap"

        /**
         * Shared by all instances; setImages fills it before launch, and onCreate reads it without
         * clearing it.
         */
        private var cachedBitmaps: List<Bitmap>? = null

        fun setImages(bitmaps: List<Bitmap>) {
            cachedBitmaps = bitmaps
        }

    }
}
