/*
 * Lists package archives found on storage and lets the user filter them by extension, sort them by
 * name, size or modification time, and install or delete them. loadFiles asks FileScanTask for
 * documents and turns them into DownloadData on the single-thread pool. It stores them in
 * mListData under that list's lock, then filterAndSort derives filteredList and reloadPage turns
 * it into AppItem rows on the list view's thread. Row clicks index into filteredList, so adapter
 * positions must match it; the code keeps them matched by following each change with
 * reloadPage(1). Storage permission is checked before scanning and before the file picker opens,
 * and a granted result starts loadFiles again.
 */
package app.data.download

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ItemClickListener
import app.analytics.ActivationReporter
import app.analytics.ApiUrls
import app.file.scan.DocumentItem
import app.file.scan.FileScanTask
import app.install.ApkInstaller
import app.list.AppListAdapter
import app.list.AppListAdapter.AppItem
import app.list.AppListAdapter.AppViewHolder
import app.concurrent.TaskExecutors
import app.sort.ComparatorFactory
import app.ui.PromptDialog
import app.util.CollectionUtils
import app.util.PackageUtils
import app.store.core.data.download.DownloadManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.MyApplication
import com.jaldevex.install.data.DownloadData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.LineWrapRadioGroup
import com.gardevel.tool.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.zip.ZipFile

/**
 * Holds two lists: mListData is the full scan result and filteredList is the view of it that the
 * adapter shows. A Handler passed to the application lets code outside the fragment trigger a
 * toast or a rescan.
 */
class ApkListFragment : Fragment() {

    private var adapter: AppListAdapter? = null
    /**
     * True while the type-selection radio group is expanded; the header click, the radio listener
     * and handleTouchEvent all read or flip it.
     */
    private var selectTypeOpen = false
    /**
     * 0 sorts by name, 1 by size and 2 by modification time; the same number indexes sortLabels.
     */
    private var sortType = 0
    private var sortAscending = true
    /**
     * Stays null until the first filterAndSort call. Rows are built from it and click positions
     * index into it.
     */
    private var filteredList: MutableList<DownloadData>? = null
    /**
     * Used as its own lock object: the scan swaps its contents and filterAndSort copies from it
     * inside synchronized blocks.
     */
    private val mListData = ArrayList<DownloadData>()
    /**
     * One label per sort type, filled by setupSortControls, so setSortType can recolour the active
     * and previous labels by index.
     */
    private val sortLabels = arrayOfNulls<TextView>(3)
    private val handler: Handler = FragmentHandler(this)
    /**
     * Kept with its leading dot because filterAndSort matches it against the end of the
     * lower-cased path.
     */
    private var fileSuffix = FileType.APK.extension

    /**
     * Each extension includes the dot. The picker filter accepts any of them, and the radio group
     * picks one of them as the list filter.
     */
    enum class FileType(val extension: String) {
        APK(".apk"),
        XAPK(".xapk"),
        OBB(".obb"),
        APKM(".apkm"),
        ZIP(".zip"),
        APKB(".apkb"),
        APKS(".apks")
    }

    /**
     * Holds the fragment weakly, so a message that arrives after the fragment is gone does
     * nothing.
     */
    class FragmentHandler(fragment: ApkListFragment) : Handler() {
        private val mWeakFragment: WeakReference<ApkListFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = mWeakFragment.get() ?: return
            // what 0 shows the "json" string from the message bundle as a toast, and what 1
            // rescans storage. Other codes only reach the base class.
            if (msg.what == 0) {
                val message = msg.data.getString("json")
                Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
            } else if (msg.what == 1) {
                fragment.loadFiles()
            }
            super.handleMessage(msg)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427411, container, false)
    }

    /**
     * Reuses an existing adapter, so calling this again rebinds the same rows. A pull on the list
     * calls loadFiles, and onLoadMore does nothing because reloadPage(1) already loads every
     * remaining item.
     */
    fun setupRecyclerView() {
        if (adapter == null) {
            adapter = AppListAdapter(context)
        }
        adapter!!.setHasStableIds(true)
        val recyclerView = requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
        recyclerView.verticalLayoutManager(context)
        recyclerView.adapter = adapter
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.xrv_game_list).isNestedScrollingEnabled = false
        adapter!!.setItemClickListener(object : ItemClickListener<AppItem, AppViewHolder> {

            /**
             * 点击事件
             *
             * @param data 数据
             */
            override fun onItemClick(
                position: Int,
                data: AppItem?,
                itemTag: Int,
                vh: AppViewHolder?
            ) {
                // Stops a click on a row whose index is past the end of filteredList, which can
                // happen if the list shrank before the adapter was redrawn.
                if (filteredList!!.size <= position) return
                // itemTag 0 is the install action and 1 is the delete action; other tags are
                // ignored.
                when (itemTag) {
                    0 -> {
                        val downloaddata = filteredList!![position]
                        // Scanned entries get downtype 4 in loadFiles, so they pass this check;
                        // entries below 3 cannot be installed from here.
                        if (downloaddata.downtype < 3) return
                        if (downloaddata.filepath.isNotEmpty()) {
                            DownloadManager.getInstance()
                                .installApp(activity, downloaddata)
                            ActivationReporter.send(
                                "安装",
                                "安装",
                                downloaddata.name
                            )
                        }
                    }

                    1 -> {
                        if (filteredList!!.size > position) {
                            val builder =
                                PromptDialog.Builder(context)
                            builder.setMessage("确认删除该文件吗？")
                            builder.setTitle("删除文件")
                            builder.setPositiveButton(
                                "删除",
                                object :
                                    DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        // The file is deleted first and then the row is dropped
                                        // from filteredList at the same position, so the index
                                        // must still match. reloadPage(1) then rebuilds all rows.
                                        DownloadManager.getInstance().deleteFile(
                                            filteredList!![position].filepath
                                        )
                                        filteredList!!.removeAt(position)
                                        reloadPage(1)
                                    }
                                })
                            builder.setNegativeButton(
                                "取消",
                                DISMISS_CLICK_LISTENER
                            )
                            builder.create().show()
                        }
                    }
                }
            }

        })
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadFiles()
                }

                override fun onLoadMore(page: Int) {}
            })
    }

    /**
     * Binds the three sort headers to setSortType and wires the type selector. Picking a type
     * refilters the list and then collapses the selector.
     */
    fun setupSortControls() {
        sortLabels[0] = requireView().findViewById(R.id.tv_sort_by_name)
        sortLabels[1] = requireView().findViewById(R.id.tv_sort_by_size)
        sortLabels[2] = requireView().findViewById(R.id.tv_sort_by_time)
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@ApkListFragment.setSortType(0)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_size).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@ApkListFragment.setSortType(1)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_time).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@ApkListFragment.setSortType(2)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_select_type)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    selectTypeOpen = !selectTypeOpen
                    val textView = requireView().findViewById<TextView>(R.id.tv_select_type)
                    // Keeps the bounds of the current right-hand drawable, because
                    // setCompoundDrawables draws each drawable with the bounds it already has.
                    val existingBounds = textView.compoundDrawables[2].bounds
                    val newDrawable = resources.getDrawable(
                        if (selectTypeOpen) 2131492868 else 2131492864
                    )
                    newDrawable.bounds = existingBounds
                    requireView().findViewById<TextView>(R.id.tv_select_type)
                        .setCompoundDrawables(null, null, newDrawable, null)
                    // The radio buttons accept clicks only while the group is expanded.
                    requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
                        .setChildClickable(selectTypeOpen)
                    var root = requireView().findViewById<ConstraintLayout>(R.id.cl_root)
                    animateSelectType(root, selectTypeOpen)
                }
            })
        val lineWrapGroup = requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
        lineWrapGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val selected = when (checkedId) {
                    R.id.rb_apk -> FileType.APK
                    R.id.rb_xapk -> FileType.XAPK
                    R.id.rb_obb -> FileType.OBB
                    R.id.rb_apkm -> FileType.APKM
                    R.id.rb_zip -> FileType.ZIP
                    R.id.rb_apkb -> FileType.APKB
                    R.id.rb_apks -> FileType.APKS
                    else -> null
                }
                if (selected != null) {
                    fileSuffix = selected.extension
                    requireView().findViewById<TextView>(R.id.tv_select_type).text =
                        selected.extension.substring(1).uppercase(java.util.Locale.ROOT)
                    filterAndSort(sortType, sortAscending, fileSuffix)
                    reloadPage(1)
                    // Simulates a header click, which flips selectTypeOpen back and runs the
                    // collapse animation.
                    requireView().findViewById<LinearLayout>(R.id.ll_select_type).callOnClick()
                }
            }
        })
    }

    /**
     * The order matters: setupRecyclerView must run before loadFiles touches the adapter, and
     * setupSortControls fills sortLabels before a header can be clicked. The download badge is
     * then loaded from DownloadManager.
     */
    fun setupListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
               override fun onRefresh() {
                   requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).refreshData()
                   adapter?.notifyDataSetChanged()
               }
            })
        requireView().findViewById<RelativeLayout>(R.id.rl_download)
            .setOnClickListener (object : View.OnClickListener {
                override fun onClick(v: View) {
                    var intent =
                        Intent(context!!, DownloadTasksActivity::class.java)
                    // Request code 11000 is what onActivityResult checks for refreshing the
                    // download badge when the user comes back.
                    this@ApkListFragment.startActivityForResult(intent, 11000)
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.lv_search).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The search screen opens only when a search URL is set.
                    if (!TextUtils.isEmpty(ApiUrls.SEARCH_URL)) {
                        val intent =
                            Intent(context!!, GameSearchActivity::class.java)
                        this@ApkListFragment.startActivityForResult(intent, 11000)
                    }
                }
            })
        setupRecyclerView()
        requireView().findViewById<Button>(R.id.btn_select_file).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Without storage permission the picker never opens; the request uses code 1,
                    // and onRequestPermissionsResult starts a scan once it is granted.
                    if (!hasAllPermissions(*PERMISSIONS_STORAGE)) {
                        this@ApkListFragment.requestPermissions(
                            PERMISSIONS_STORAGE,
                            1
                        )
                        return
                    }
                    val filePickerDialog =
                        FilePickerDialog()
                    filePickerDialog.setFilter(ExtensionFilter)
                    filePickerDialog.setOnSelectListener(object : FilePickerDialog.OnSelectListener {
                            override fun onSelect(dialog: DialogFragment, files: Array<File?>) {
                                dialog.dismiss()
                                // A second selected file switches to the two-path install.
                                // Otherwise only the first file is installed. The report below
                                // reads files[0] in both cases.
                                if (files[1] != null) {
                                    DownloadManager.getInstance().installFile(
                                        activity,
                                        files[0]!!.absolutePath, files[1]!!.absolutePath
                                    )
                                } else if (files[0] != null) {
                                    DownloadManager.getInstance().installFile(
                                        activity, files[0]!!.absolutePath
                                    )
                                }
                                ActivationReporter.send(
                                    "安装",
                                    "安装",
                                    files[0]!!.name
                                )
                            }
                        })
                    filePickerDialog.isCancelable = false
                    val fragmentManager =
                        this@ApkListFragment.childFragmentManager
                    // Showing a DialogFragment after the state has been saved throws an
                    // IllegalStateException, so the picker is skipped in that case.
                    if (!fragmentManager.isStateSaved) {
                        filePickerDialog.show(fragmentManager, "SELECT_FILE")
                    }
                }
            })
        this.setupSortControls()
        DownloadManager.getInstance().loadTasks(object : DownloadManager.DownloadListCallback {
            override fun onLoaded(downloadTaskModels: List<DownloadData>) {
                val downloadingCount = downloadTaskModels.size
                val badge = view?.findViewById<TextView>(R.id.tv_download_number)
                if (badge != null) {
                    // The badge is hidden when the count is zero and shows the number of tasks
                    // otherwise.
                    badge.visibility = if (downloadingCount > 0) View.VISIBLE else View.GONE
                    badge.text = downloadingCount.toString()
                }
            }

        })
    }

    /**
     * Work is posted to the list view so it runs on its UI thread, even when called from the
     * scan's pool thread. A page above 1 appends rows, and page 1 replaces them all.
     */
    private fun reloadPage(pageIndex: Int) {
        val recyclerView = view?.findViewById<ViewGroup>(R.id.xrv_game_list)
        if (recyclerView != null) {
            recyclerView.post(object : Runnable {
                override fun run() {
                    val pageItems = this@ApkListFragment.buildPage(pageIndex)
                    if (pageIndex > 1) {
                        adapter?.addData(pageItems)
                    } else {
                        adapter?.setData(pageItems)
                    }
                    val xRecyclerView = view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
                    xRecyclerView?.setPage(pageIndex, 9999)

                    val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
                    if (swipeRefresh != null) {
                        // Stops the pull-to-refresh spinner once the rows are in place, whichever
                        // gesture started the refresh.
                        swipeRefresh.isRefreshing = false
                    }
                }
            })
        }
    }

    /**
     * Animates the radio group between its open and closed positions. Each state connects one edge
     * of the group to view_line and clears the opposite edge, so the group is anchored by one edge
     * at a time.
     */
    private fun animateSelectType(layout: ConstraintLayout, isOpen: Boolean) {
        TransitionManager.beginDelayedTransition(layout)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        if (isOpen) {
            constraintSet.connect(R.id.rg_select_type, 3, R.id.view_line, 4)
            constraintSet.clear(R.id.rg_select_type, 4)
        } else {
            constraintSet.connect(R.id.rg_select_type, 4, R.id.view_line, 4)
            constraintSet.clear(R.id.rg_select_type, 3)
        }
        constraintSet.applyTo(layout)
    }

    /**
     * Rebuilds filteredList from mListData on every call, so deletions made only in filteredList
     * are lost on the next filter or sort. The lower-cased path must end with the suffix.
     */
    private fun filterAndSort(sortType: Int, ascending: Boolean, suffix: String) {
        // Filtered and sorted apart, then published, so the UI and the scan's pool never see a list
        // that is still being built or sorted.
        val sorted = synchronized(mListData) {
            mListData.filter { task -> task.filepath.lowercase(java.util.Locale.ROOT).endsWith(suffix) }
                .toMutableList()
        }
        // Sort type 0 compares names, 1 compares parsed sizes, and 2 compares file modification
        // times. Any other value returns 0, and because sortWith is stable the filtered order is
        // kept.
        sorted.sortWith(object : Comparator<DownloadData> {
            override fun compare(o1: DownloadData?, o2: DownloadData?): Int {
                return when (sortType) {
                    0 -> ComparatorFactory.getInstance().getStringComparator()
                        .compareStrings(o1!!.name, o2!!.name, ascending)
                    1 -> compareSizeStrings(o1!!.filesize, o2!!.filesize, ascending)
                    2 -> ComparatorFactory.getInstance().getFileComparator()
                        .compareByModified(File(o1!!.filepath), File(o2!!.filepath), ascending)
                    else -> 0
                }
            }
        })
        // The finished list is swapped in with a single assignment, replacing the previous
        // filteredList.
        filteredList = sorted
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only returns from the download-tasks and search screens use this code. The badge count
        // is reloaded because tasks may have changed there.
        if (requestCode == 11000) {
            DownloadManager.getInstance().loadTasks(object : DownloadManager.DownloadListCallback {
                override fun onLoaded(downloadTaskModels: List<DownloadData>) {
                    val downloadingCount = downloadTaskModels.size
                    requireView().findViewById<TextView>(R.id.tv_download_number).apply {
                        visibility = if (downloadingCount > 0) View.VISIBLE else View.GONE
                        text = downloadingCount.toString()
                    }
                }
            })
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions array means the request was interrupted, so nothing is decided.
        if (permissions.isEmpty()) return
        if (requestCode == 1) {
            // One denied permission is enough to stop: the spinner is cleared, a toast is shown
            // and no scan starts.
            for (permissionResult in grantResults) {
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list).isRefreshing = false
                    Toast.makeText(
                        context,
                        "需要读写SD卡权限才能正常使用哦...",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
            }
            val hostActivity = activity
            // Once access is granted, a view intent that MainActivity held back is handled before
            // the scan starts.
            if (hostActivity is MainActivity) {
                val pendingIntent = hostActivity.pendingIntent
                if (pendingIntent != null) {
                    hostActivity.handleViewIntent(pendingIntent)
                }
            }
            loadFiles()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity!!.application as MyApplication).setHandler(handler)
        setupListeners()
        loadFiles()
    }

    /**
     * Builds rows from index (page - 1) * 10 to the end of filteredList. Page 1 therefore covers
     * every item and page 2 starts at index 10. The false argument is passed for every row.
     */
    private fun buildPage(page: Int): List<AppItem> {
        val items = ArrayList<AppItem>()
        val start = (page - 1) * 10
        for (i in start until filteredList!!.size) {
            val downloaddata = filteredList!![i]
            items.add(
                 AppItem(downloaddata.name,
                     downloaddata.img,
                     downloaddata.bmpimg,
                     downloaddata.filesize,
                     downloaddata.downurl,
                     downloaddata.filetype,
                     downloaddata.downtype,
                     false,
                     downloaddata.version
                 )
            )
        }
        return items
    }

    /**
     * Clicking the active type flips the direction and leaves the other labels alone. For example,
     * with sortType 0, clicking 0 toggles sortAscending. Clicking 1 then sets ascending, makes 1
     * active and recolours label 0 with the inactive colour.
     */
    private fun setSortType(type: Int) {
        var reset = sortType
        if (sortType == type) {
            sortAscending = !sortAscending
            reset = -1
        } else {
            sortAscending = true
            sortType = type
        }
        sortLabels[type]!!.setTextColor(resources.getColor(2131034187))
        if (reset >= 0) {
            sortLabels[reset]!!.setTextColor(resources.getColor(2131034195))
        }
        filterAndSort(sortType, sortAscending, fileSuffix)
        reloadPage(1)
    }

    /**
     * Returns false on the first permission that is denied and true only when all are granted.
     */
    private fun hasAllPermissions(vararg permissions: String?): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission!!
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Orders entries by ApiUrls.parseSize of each string. When ascending is false the result is
     * reversed: sizes 5 and 3 give 1 ascending and -1 descending, and equal sizes give 0.
     */
    private fun compareSizeStrings(lhs: String, rhs: String, ascending: Boolean): Int {
        val lhsSize = ApiUrls.parseSize(lhs)
        val rhsSize = ApiUrls.parseSize(rhs)
        if (lhsSize > rhsSize) {
            return if (ascending) 1 else -1
        } else if (lhsSize < rhsSize) {
            return if (ascending) -1 else 1
        }
        return 0
    }

    /**
     * Returns false when it consumed a touch. While the selector is open, an action 0 event below
     * the group's bottom plus the status bar height collapses the selector through the header
     * click.
     */
    fun handleTouchEvent(ev: MotionEvent): Boolean {
        if (selectTypeOpen && ev.action == 0) {
            val y = ev.y
            if (y > requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type).bottom + statusBarHeight
            ) {
                val trigger = requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                trigger.callOnClick()
                return false
            }
        }
        return true
    }

    /**
     * Returns at once when the fragment has no context. The scan callback does its work on the
     * single-thread pool, and the spinner is shown only when permission is present; otherwise
     * permission is requested with code 1.
     */
    fun loadFiles() {
        val context = context ?: return

        val fileScanTask = FileScanTask(context, object : FileScanTask.ScanCallback<DocumentItem> {
            override fun onScanned(documents: List<DocumentItem>) {
                TaskExecutors.getInstance().getSinglePool().execute(object : Runnable {
                    override fun run() {
                        // The list is rebuilt on the single-thread pool, so two scans run one
                        // after another instead of interleaving. It is built apart and swapped into
                        // mListData under its lock, so the screen never reads a half-built list.
                        val scanned = ArrayList<DownloadData>()
                        for (document in documents) {
                            // Entries whose size string is "0" or whose file is missing are left
                            // out.
                            if ("0" == document.size) {
                                continue
                            } else if (!DownloadManager.getInstance().fileExists(document.path)) {
                                continue
                            } else if (document.path.endsWith(".zip")) {
                                // a zip archive is listed only when it holds an apk
                                try {
                                    val zipFile = ZipFile(document.path)
                                    val entries = zipFile.entries()

                                    var hasApk = false

                                    while (entries.hasMoreElements()) {
                                        val entry = entries.nextElement()
                                        // Any entry name containing ".apk" counts, so ".apks" or
                                        // ".apkm" entries also qualify.
                                        if (entry.name.contains(".apk")) {
                                            hasApk = true
                                            break
                                        }
                                    }

                                    if (!hasApk) continue


                                } catch (e: java.lang.Exception) {

                                }
                            }

                            var packageInfo: PackageInfo?
                            var appName = PackageUtils.loadAppLabel(context, document.path)
                            if (appName == null) {
                                appName = document.title
                            }
                            val downloadFile = DownloadData()
                            downloadFile.name = appName
                            packageInfo = PackageUtils.getArchivePackageInfo(
                                context, document.path
                            )
                            // The archive's path is used as its source dir before the icon is
                            // loaded. Without an icon, xapk, apks and zip paths use a separate
                            // icon file, and a failed decode leaves bmpimg unset.
                            val applicationInfo = PackageUtils.withSourceDir(packageInfo, document.path)
                            val drawableIcon = PackageUtils.loadIcon(context, applicationInfo)
                            if (drawableIcon != null) {
                                downloadFile.bmpimg = PackageUtils.drawableToBitmap(drawableIcon)
                            } else if (document.path.contains(".xapk") || document.path.contains(".apks") || document.path.contains(".zip")) {
                                try {
                                    val iconFile = DownloadManager.getInstance()
                                        .getIconFile(document.path)
                                    if (iconFile != null) {
                                        downloadFile.bmpimg = BitmapFactory.decodeFile(
                                            iconFile.toString(), null
                                        )
                                    }
                                } catch (ignored: java.lang.Exception) {
                                }
                            }
                            downloadFile.version =
                                "版本：" + (if (packageInfo == null) "未知" else packageInfo.versionName)
                            downloadFile.packagename = packageInfo?.packageName
                            downloadFile.versioncode = packageInfo?.versionCode ?: 0
                            downloadFile.filetype = "格式：" + document.extension
                            // Gives scanned entries downtype 4, which lets the install click
                            // through the downtype check in onItemClick.
                            downloadFile.downtype = 4
                            downloadFile.downurl = document.path
                            downloadFile.filepath = document.path
                            val fileSize = document.size
                            downloadFile.filesize = "大小：" +
                                    if (TextUtils.isEmpty(fileSize)) "未知" else ApiUrls.formatSize(
                                        fileSize!!.toFloat()
                                    )
                            if (document.path.contains(".xapk")) {
                                // Paths containing ".xapk" are inserted at the front, so with no
                                // sort they list before the others in reverse scan order.
                                scanned.add(0, downloadFile)
                            } else {
                                scanned.add(downloadFile)
                            }
                        }
                        synchronized(mListData) {
                            mListData.clear()
                            mListData.addAll(scanned)
                        }
                        // The new data is filtered with the current sort and type, then the first
                        // page is redrawn.
                        filterAndSort(sortType, sortAscending, fileSuffix)
                        reloadPage(1)
                        // attach each obb file to the apk of the same package
                        for (obb in mListData) {
                            if (obb.filepath.endsWith(".obb")) {
                                val matcher = ApkInstaller.matchObbName(
                                    obb.name + ".obb"
                                )
                                if (matcher != null) {
                                    val packageName = matcher.group(2)
                                    var i = 0
                                    val size = mListData.size
                                    while (i < size) {
                                        val apk = mListData[i]
                                        if (apk.filepath.endsWith(".apk") && TextUtils.equals(
                                                packageName,
                                                apk.packagename
                                            )
                                        ) {
                                            apk.addObbPath(obb.filepath)
                                        }
                                        i++
                                    }
                                }
                            }
                        }

                        // The spinner is hidden on the main executor because views may only be
                        // changed on the UI thread.
                        TaskExecutors.getInstance().getMainExecutor().execute(object : Runnable {
                            override fun run() {
                                view?.findViewById<ProgressBar>(R.id.pb_waiting)?.visibility = View.GONE
                            }
                        })
                    }
                })
            }
        })
        if (hasAllPermissions(*PERMISSIONS_STORAGE)) {

            requireView().findViewById<ProgressBar>(R.id.pb_waiting).visibility = View.VISIBLE
            fileScanTask.execute()
        } else {
            requestPermissions(PERMISSIONS_STORAGE, 1)
        }
    }

    /**
     * Looks up the system status_bar_height dimension by name, since it is not a resource of this
     * app.
     */
    val statusBarHeight: Int
        get() {
            val resources = resources
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }

    companion object {
        /**
         * Checked before each scan and before the picker opens, and requested with code 1 when
         * missing.
         */
        private val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        /**
         * Lets the picker show directories so the user can browse into them, plus any file whose
         * name ends with one of the FileType extensions.
         */
        private val ExtensionFilter: CollectionUtils.Predicate<File> =
            object : CollectionUtils.Predicate<File> {
                override fun accept(file: File): Boolean {
                    val fileName = file.name
                    // The match here is case-sensitive, while filterAndSort lower-cases the path,
                    // so "GAME.APK" is hidden in the picker but would pass the list filter.
                    return file.isDirectory || FileType.values()
                        .any { e ->
                            fileName.endsWith(
                                e.extension
                            )
                        }
                }
            }

        /**
         * Holds no state, so a single instance is shared by every delete dialog's cancel button.
         */
        private val DISMISS_CLICK_LISTENER: DialogInterface.OnClickListener =
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                }
            }
    }
}
