package client.app.core.ui.page.news

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ScopedActivity
import app.download.DownloadStatusListener
import app.store.core.data.download.DownloadManager
import client.view.layout.binding.NewsContentBinding
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.NewsGameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The base of the article and guide screens.
 * onCreate: initView() (the subclass sets its layout, then calls super.initView()), then loadHtml(extra "id").
 * The content's game block: bindGameInfo shows the game and looks up whether its downloaded package is installed
 * (getInstalledPackage); the download events of getDownloadUrl() reach onDownloadProgress / Paused / Finished /
 * Canceled on the main thread.
 */
abstract class BaseNewsActivity : ScopedActivity() {
    /**
     * Null until the lookup finishes, and also when no downloaded package is installed.
     */
    private var installedPackage: PackageInfo? = null

    /**
     * The manager reports every task, so events are filtered by this page's URL. With a null URL
     * none get through.
     */
    private val downloadListener = object : DownloadStatusListener {
        override fun onStart(taskId: String) {
            // A start is shown as progress 0.
            if (taskId == getDownloadUrl()) onDownloadProgress(0f)
        }

        override fun onProgress(taskId: String, finished: Long, progress: Float) {
            if (taskId == getDownloadUrl()) onDownloadProgress(progress)
        }

        override fun onFinish(taskId: String, filePath: String) {
            if (taskId == getDownloadUrl()) onDownloadFinished()
        }

        override fun onPause(taskId: String) {
            if (taskId == getDownloadUrl()) onDownloadPaused()
        }
    }

    abstract fun provideContentBinding(): NewsContentBinding

    abstract fun loadHtml(id: String)

    open fun getDownloadUrl(): String? = null

    /**
     * Calls provideContentBinding each time, so a subclass must return the same binding on every
     * call.
     */
    fun getContentBinding(): NewsContentBinding = provideContentBinding()

    fun getInstalledPackage(): PackageInfo? = installedPackage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are set up before loading, and the listener is registered before the id check.
        // onDestroy removes it even when the screen closes at once.
        initView()
        DownloadManager.getInstance().addListener(downloadListener)
        val id = intent.getStringExtra("id")
        if (id == null) {
            // Without an id there is nothing to load, so the screen closes.
            finish()
            return
        }
        loadHtml(id)
    }

    override fun onDestroy() {
        // Pairs with addListener in onCreate. Left registered, the manager would keep reaching
        // this screen.
        DownloadManager.getInstance().removeListener(downloadListener)
        super.onDestroy()
    }

    /** Sets up the content: the page's WebView and the related-news list. */
    open fun initView() {
        val content = getContentBinding()
        content.webView.settings.javaScriptEnabled = true
        content.webView.settings.allowFileAccess = true
        content.relatedList.layoutManager = LinearLayoutManager(this)
        content.relatedList.isNestedScrollingEnabled = false
    }

    /** Reads an asset as text (the page templates). */
    fun readAsset(name: String): String = assets.open(name).bufferedReader().use { it.readText() }

    /** Shows the game block and starts the lookup of the installed package. */
    open fun bindGameInfo(info: NewsGameInfo) {
        val content = getContentBinding()
        content.gameBlock.visibility = View.VISIBLE
        content.gameName.text = info.title
        // Null parts are dropped. For example, size "120M" and score 8.5 give "120M  8.5 分".
        content.gameInfo.text = listOfNotNull(info.size, info.score?.let { "$it 分" }).joinToString("  ")
        Glide.with(content.gameIcon).load(info.img).into(content.gameIcon)
        // Only isbanhao "0" shows "预约". Any other value, null included, shows "下载".
        content.download.text = if ("0" == info.isbanhao) "预约" else "下载"
        getDownloadedInfo(info)
    }

    /**
     * Finds the game's finished download and, when the package in it is installed, keeps its PackageInfo
     * (the button then opens the game).
     */
    open fun getDownloadedInfo(info: NewsGameInfo): Job {
        return launch {
            val url = info.downloadUrl
            installedPackage = if (url.isNullOrBlank()) null else withContext(Dispatchers.IO) {
                val task = DownloadManager.getInstance().findTask(url)
                val file = task?.filepath
                // Only a task with downtype 3 or higher and a file path is checked.
                if (task == null || task.downtype < 3 || file.isNullOrEmpty()) return@withContext null
                // A file that cannot be parsed as a package gives null.
                val archive = packageManager.getPackageArchiveInfo(file, 0) ?: return@withContext null
                try {
                    // Checked by package name only. An installed package of any version counts.
                    packageManager.getPackageInfo(archive.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            }
            // When not installed, the label set by bindGameInfo stays.
            if (installedPackage != null) {
                getContentBinding().download.setText(R.string.start_game)
            }
        }
    }

    /**
     * The base shows the pause label whatever the progress value. Subclasses can override it to
     * show the value.
     */
    open fun onDownloadProgress(progress: Float) {
        getContentBinding().download.isEnabled = true
        getContentBinding().download.text = "暂停"
    }

    open fun onDownloadPaused() {
        getContentBinding().download.isEnabled = true
        getContentBinding().download.text = "继续"
    }

    open fun onDownloadFinished() {
        getContentBinding().download.isEnabled = true
        getContentBinding().download.setText(R.string.install)
    }

    open fun onDownloadCanceled() {
        getContentBinding().download.isEnabled = true
        getContentBinding().download.text = "下载"
    }
}
