/*
 * Shows the detail page for one emulator game and lets the user download and install it. The item
 * arrives as a parcelable extra or, failing that, as an "id" query parameter on the launching URI.
 * onCreate then fetches the detail on the IO dispatcher, and a successful result builds the header
 * and a DetailsFragment sized to the space left on screen. The download button is redrawn from
 * DownloadManager's task for the item's URL on each resume and after each detail load. Listener
 * callbacks then keep it in step as progress, pause and finish events arrive.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jaldevex.install.R
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.ui.install.StartGameActivity
import com.bumptech.glide.Glide
import app.base.ScopedActivity
import app.common.core.AppFlags
import com.bumptech.glide.request.RequestOptions
import app.util.DensityUtil
import app.common.core.util.InstallHelper
import app.util.AppContextHolder
import app.common.core.page.detail.ApiService
import app.category.DetailsFragment
import app.store.core.data.download.DownloadManager
import app.download.DownloadStatusListener
import app.analytics.ActivationReporter
import app.analytics.ApiUrls
import app.view.databinding.layout.EmulatorDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmulatorDetailPageActivity : ScopedActivity() {

    /**
     * Each entry point puts the item under "data" and the channel under "channel", the two keys
     * onCreate reads back.
     */
    companion object Launcher {

        fun startActivity(
            fragment: Fragment,
            itemData: GameCategoryItemData,
            channel: String,
            requestCode: Int
        ) {
            val activity = fragment.requireContext()
            val intent = Intent(activity, EmulatorDetailPageActivity::class.java).apply {
                this.putExtra("data", itemData.toEmulatorGameItemData())
                this.putExtra("channel", channel)
            }
            // With a requestCode of 5 from a fragment inside an AppCompatActivity, the fragment
            // starts for a result, so the result returns to that fragment; -1 or any other host
            // starts without a result.
            if (requestCode == -1 || activity !is AppCompatActivity) {
                fragment.startActivity(intent)
            } else {
                fragment.startActivityForResult(intent, requestCode)
            }
            if (activity is AppCompatActivity) {
                activity.overridePendingTransition(R.anim.activity_enter_vertical, R.anim.activity_exit)
            }
        }

        /**
         * The default requestCode of -1 means callers that omit it never get a result back.
         */
        fun startActivity(
            context: Context,
            itemData: GameCategoryItemData,
            channel: String,
            requestCode: Int = -1
        ) {
            startActivity(context, itemData.toEmulatorGameItemData(), channel, requestCode)
        }

        fun startActivity(
            context: Context,
            itemData: EmulatorGameItemData,
            channel: String,
            requestCode: Int
        ) {
            val intent = Intent(context, EmulatorDetailPageActivity::class.java).apply {
                this.putExtra("data", itemData)
                this.putExtra("channel", channel)
            }
            // A context that is not an AppCompatActivity cannot start for a result, so it falls
            // back to a plain start and skips the transition below.
            if (requestCode == -1 || context !is AppCompatActivity) {
                context.startActivity(intent)
            } else {
                context.startActivityForResult(intent, requestCode)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.activity_enter_vertical, R.anim.activity_exit)
            }
        }
    }

    private lateinit var mBinding: EmulatorDetailBinding
    /**
     * Stays empty when the launching intent carries no channel; it is only used in the browse
     * report.
     */
    private var channel: String = ""
    private lateinit var mItemData: EmulatorGameItemData
    /**
     * Only assigned after a successful fetch, so everything that reads it must run after
     * fetchDetail succeeds.
     */
    private lateinit var mDetailData: GameDetailData
    private lateinit var mDetailsFragment: DetailsFragment
    /**
     * Registered in onCreate because the result API must be registered before the activity reaches
     * STARTED.
     */
    private lateinit var mRefreshActResult: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = EmulatorDetailBinding.inflate(this.layoutInflater)
        this.setContentView(mBinding.root)

        // 受限模式下隐藏开始游戏和下载按钮
        if (AppFlags.isLimitedMode()) {
            mBinding.btnStartGame.visibility = View.GONE
            mBinding.tvDownload.visibility = View.GONE
        }

        // The extra wins; the URI is only consulted when no extra was passed, and then the item
        // starts with just its id.
        var itemData: EmulatorGameItemData? = intent.getParcelableExtra("data")
        if (itemData == null) {
            // 通过 url 打开
            val uri = intent.data
            if (uri != null) {
                val id = uri.getQueryParameter("id")
                itemData = if (id != null) EmulatorGameItemData.createEmptyData(id) else null
            }
        }
        // Neither an extra nor an id: the activity closes, and the early return leaves the
        // lateinit fields unset.
        if (itemData == null) {
            finish()
            return
        }
        channel = intent.getStringExtra("channel") ?: channel
        mItemData = itemData

        mBinding.ivBack.setOnClickListener(::onBackClick)
        mRefreshActResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onDownloadResult)
        fetchDetail(itemData.id)
    }

    override fun onResume() {
        super.onResume()

        // Redraws the button on each return so changes made while away show up, and adds the
        // download listener again.
        refreshDownloadButton()
    }

    override fun onDestroy() {
        // Detaches the listener so DownloadManager stops calling into this activity's views after
        // it is gone.
        DownloadManager.getInstance().removeListener(downloadListener)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()

        // Runs after super.finish so the vertical exit animation replaces the default; this also
        // applies to the early finish in onCreate.
        overridePendingTransition(0, R.anim.activity_exit_vertical)
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * The result code and data are ignored; any return from the search or start screens only
     * refreshes the badge.
     */
    private fun onDownloadResult(result: ActivityResult) {
        updateBadgeCount()
    }

    private fun fetchDetail(id: String): Job {
        return launch {
            val result = withContext(Dispatchers.IO) {
                ApiService.fetchEmulatorDetail("https://api3.example/installer/emudetail", id)
            }
            // Success needs a non-null result, a true status and non-null data; anything else
            // shows the server message, if present, and the retry view.
            if (result != null && result.status && result.data != null) {
                mDetailData = result.data!!
                // Called before the view is built, so the header and download button read
                // mItemData only after this call.
                mDetailData.setValueToItemData(mItemData)
                // Posting defers setup to a later main-loop pass, when the view positions used for
                // the available height are normally laid out.
                mBinding.root.post { setupDetailView() }
                mBinding.layoutState.visibility = View.GONE
            } else {
                if (result?.msg != null) {
                    AppContextHolder.makeToast(result.msg, Toast.LENGTH_LONG).show()
                }
                showErrorView(id)
            }
        }
    }

    private fun showErrorView(id: String) {
        mBinding.layoutState.visibility = View.VISIBLE
        mBinding.pbLoading.visibility = View.GONE
        mBinding.tvRetry.visibility = View.VISIBLE
        // The listener captures the id, so each tap on retry refetches the same item.
        mBinding.tvRetry.setOnClickListener { view -> retryLoad(id, view) }
    }

    private fun retryLoad(id: String, view: View?) {
        mBinding.tvRetry.visibility = View.GONE
        mBinding.pbLoading.visibility = View.VISIBLE
        fetchDetail(id)
    }

    private fun setupDetailView() {
        // 详情区域可用高度
        var availableHeight = mBinding.tvDownload.top
        availableHeight -= mBinding.layoutTitleBar.bottom
        availableHeight -= mBinding.layoutInfo.top
        val lp = mBinding.layoutInfo.layoutParams as? ViewGroup.MarginLayoutParams
        // Layout params that are not margin params count as a zero margin.
        val bottomMargin = lp?.bottomMargin ?: 0
        availableHeight -= bottomMargin
        val gameItemData = mItemData.toGameItemData()
        // the details fragment reads the game and its detail from DetailPageActivity's statics
        DetailPageActivity.itemData = gameItemData
        DetailPageActivity.detailData = mDetailData
        // The statics above are set before the fragment is created, so it can read them.
        mDetailsFragment = DetailsFragment.newInstance(availableHeight)
        bindHeaderInfo()
        supportFragmentManager.beginTransaction()
            .replace(mBinding.flContainer.id, mDetailsFragment)
            .commit()

        mBinding.ivSearch.setOnClickListener(::openSearch)
        mBinding.btnStartGame.setOnClickListener(::openStartGame)

        updateBadgeCount()
        refreshDownloadButton()

        // 上报浏览记录
        ActivationReporter.send("浏览", channel, mItemData.name, mItemData.id)
    }

    private fun bindHeaderInfo() {
        Glide.with(mBinding.ivIcon)
            .load(mItemData.icon)
            .apply(RequestOptions.placeholderOf(R.mipmap.ic_app_placeholder))
            .into(mBinding.ivIcon)
        mBinding.ivIcon.setCorners(DensityUtil.dpToPx(mBinding.ivIcon.context, 20f).toInt())
        mBinding.tvName.text = mItemData.name
        mBinding.tvType.text = mItemData.type
        // A missing gameInfo sets the size text to null, which shows as empty.
        mBinding.tvSize.text = mDetailData.gameInfo?.size
    }

    private fun openSearch(view: View?) {
        // With no search URL configured, tapping search does nothing.
        if (!TextUtils.isEmpty(ApiUrls.SEARCH_URL)) {
            val intent = Intent(this, GameSearchActivity::class.java)
            mRefreshActResult.launch(intent)
        }
    }

    private fun openStartGame(view: View?) {
        val intent = Intent(this, StartGameActivity::class.java)
        mRefreshActResult.launch(intent)
    }

    private fun updateBadgeCount() {
        val count = DownloadManager.getInstance().getTaskCount()
        val tvBadge = mBinding.tvDownloadCount
        // A count of zero hides the badge, but the text is still updated.
        tvBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
        tvBadge.text = count.toString()
    }

    private fun refreshDownloadButton() {
        val tvDownload = mBinding.tvDownload
        DownloadManager.getInstance().addListener(downloadListener)
        tvDownload.setOnClickListener { v -> onDownloadButtonClick(tvDownload, v) }
        val down_url: String? = mItemData.downloadUrl
        // Without a URL the button shows the no-address text and keeps its previous enabled state.
        if (down_url.isNullOrEmpty()) {
            tvDownload.text = "暂无下载地址"
            return
        }

        tvDownload.isEnabled = true
        val task = DownloadManager.getInstance().findTask(mItemData.downloadUrl)
        if (task == null) {
            // No task yet: the label shows the item's size through ApiUrls.formatSize.
            tvDownload.text = getString(R.string.download_button_wait, ApiUrls.formatSize(mItemData.size.toFloat()))
        } else if (task.downtype == 1) {
            // fdownprogress is a fraction, so 0.42 is formatted as 42.
            tvDownload.text = getString(R.string.download_button_progress, task.fdownprogress * 100)
        } else if (task.downtype == 2) {
            tvDownload.text = getString(R.string.download_button_continue, task.fdownprogress * 100)
        } else if (task.downtype >= 3) {
            tvDownload.text = getString(R.string.download_button_install)
        }
    }

    private fun onDownloadButtonClick(tvDownload: TextView, v: View?) {
        val url = mItemData.downloadUrl
        if (url == null || url.isEmpty()) return
        val downloadManager = DownloadManager.getInstance()
        val task = downloadManager.findTask(mItemData.downloadUrl)
        if (task == null) {
            // The paused label at 0% is set before addTask, which may return a message that is
            // then shown as a toast.
            tvDownload.text = "暂停 (0%)"
            val msg = DownloadManager.getInstance().addTask(null, mItemData.toDownloadData())
            if (!msg.isNullOrEmpty()) {
                Toast.makeText(tvDownload.context, msg, Toast.LENGTH_LONG).show()
            }
            updateBadgeCount()
        } else if (task.downtype == 1) {
            // The button stays disabled until the pause callback re-enables it in showPaused.
            tvDownload.isEnabled = false
            DownloadManager.getInstance().pause(task.downurl)
        } else if (task.downtype == 2) {
            tvDownload.text = getString(R.string.download_button_progress, task.fdownprogress * 100)
            DownloadManager.getInstance().start(task.downurl)
        } else if (task.downtype >= 3) {
            // Hands the task's type and file path to InstallHelper for the install.
            InstallHelper.install(this, task.type, task.filepath)
        }
    }

    /**
     * onProgress filters by URL before posting; onFinish and onPause post unconditionally and
     * filter inside resetButton and showPaused. The badge updates in onStart and onFinish run
     * without posting.
     */
    private val downloadListener: DownloadStatusListener = object : DownloadStatusListener {
        override fun onProgress(
            down_url: String,
            down_maxbits: Long,
            fdown_progress: Float
        ) {
            if (mItemData.downloadUrl == down_url) {
                val tvDownload = mBinding.tvDownload
                tvDownload.post { showProgress(tvDownload, this@EmulatorDetailPageActivity, fdown_progress) }
            }
        }

        override fun onStart(down_url: String) {
            updateBadgeCount()
        }

        override fun onFinish(down_url: String, filepath: String) {
            var tvDownload: TextView = mBinding.tvDownload
            tvDownload.post { resetButton(this@EmulatorDetailPageActivity, down_url, tvDownload) }
            updateBadgeCount()
        }

        override fun onPause(down_url: String) {
            var tvDownload = mBinding.tvDownload
            tvDownload.post { showPaused(this@EmulatorDetailPageActivity, down_url, tvDownload) }
        }
    }

    private fun showProgress(tvDownload: TextView, activity: EmulatorDetailPageActivity, progress: Float) {
        // The fraction is scaled to a percent, so 0.5 becomes 50.
        tvDownload.text = activity.getString(R.string.download_button_progress, progress * 100)
    }

    private fun showPaused(activity: EmulatorDetailPageActivity, down_url: String?, tvDownload: TextView) {
        if (activity.mItemData.downloadUrl == down_url) {
            tvDownload.isEnabled = true
            val text = tvDownload.text
            // Only the pause word is swapped for the continue word, so the percentage already
            // shown stays in the label.
            tvDownload.text = Regex("暂停").replace(text, "继续")
        }
    }

    private fun resetButton(activity: EmulatorDetailPageActivity, down_url: String?, tvDownload: TextView) {
        if (activity.mItemData.downloadUrl == down_url) {
            tvDownload.isEnabled = true
            // The finished download switches the label to install, matching the click branch for
            // types of 3 and above.
            tvDownload.text = activity.getString(R.string.download_button_install)
        }
    }
}
