/*
 * Lists the installed apps that are not system apps, leaves out this app, and lets the user
 * uninstall each one. On Android O and later the list loads only after usage access is confirmed;
 * otherwise the user is sent to the usage access settings with request code 10000. Each app gets
 * three LiveData holders for label, icon and size. Coroutines fill them from Dispatchers.IO while
 * the rows are already on screen. Tapping uninstall opens the system delete screen with request
 * code 10001. On return, the row is dropped from all four parallel lists at the same index.
 */
package com.jaldevex.install.ui.user

import android.annotation.SuppressLint
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R

import app.base.ScopedActivity
import app.analytics.ApiUrls
import common.app.base.util.AppUtils
import app.util.DensityUtil
import app.util.AppContextHolder
import common.app.base.widget.SpaceItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameUninstallActivity : ScopedActivity() {

    /**
     * Row order comes from this list. Index i here matches index i in the three LiveData lists
     * below, so every add or remove must touch all four lists together.
     */
    private val apps = mutableListOf<ApplicationInfo>()
    private val labelLiveDatas = mutableListOf<LiveData<CharSequence>>()
    private val iconLiveDatas = mutableListOf<LiveData<Drawable>>()
    private val sizeLiveDatas = mutableListOf<LiveData<Long>>()
    private val adapter = UninstallAdapter()
    /**
     * Set when a row's uninstall button is tapped and read when the 10001 result arrives. It stays
     * null before any tap.
     */
    private var selectedInfo: ApplicationInfo? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // returned from the usage access settings
        if (10000 == requestCode) {
            // The check runs again because the user may have come back from settings without
            // granting access. In that case the screen closes instead of showing an empty list.
            if (hasUsageAccess()) {
                queryInstalledPackages()
            } else {
                AppContextHolder.makeToast("没有获取应用列表权限", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        // returned from the uninstall screen; drop the row once the package is gone
        if (10001 == requestCode) {
            // A null package lookup is taken to mean the uninstall went through. If the user
            // cancelled, the package still resolves and the row stays.
            val info = AppUtils.getPackageInfo(this, selectedInfo?.packageName)
            if (info == null) {
                // The row is found by the same ApplicationInfo object that was stored in apps and
                // captured by the tapped row.
                val position = apps.indexOf(selectedInfo)
                apps.removeAt(position)
                iconLiveDatas.removeAt(position)
                labelLiveDatas.removeAt(position)
                sizeLiveDatas.removeAt(position)
                adapter.notifyItemRangeRemoved(position, 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_uninstall)
        setupViews()
        // Usage access is required only from Android O on. Older versions list the packages
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasUsageAccess()) {
                queryInstalledPackages()
            } else {
                // The first attempt opens the settings page for this package through a package:
                // URI. If no activity handles that form, the catch opens the general usage access
                // list. Both use 10000, so onActivityResult repeats the check either way.
                try {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_USAGE_ACCESS_SETTINGS,
                            Uri.parse("package:$packageName")
                        ), 10000
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivityForResult(
                        Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                        10000
                    )
                }
            }
        } else {
            queryInstalledPackages()
        }
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_uninstall).also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // 16 dp is converted to pixels for the gap between rows.
            it.addItemDecoration(SpaceItemDecoration(DensityUtil.dpToPx(this, 16F).toInt()))
        }
    }

    private fun queryInstalledPackages() {
        // Each app is appended and announced to the adapter at once with empty LiveData, so rows
        // appear before their label, icon and size have loaded. Each value is assigned after
        // withContext returns from Dispatchers.IO.
        packageManager.getInstalledPackages(0).asSequence().map { it.applicationInfo }
            .filterNot { isSystemFlagged(it.flags) }
            .filter { it.packageName != packageName }.forEach { info ->
                apps.add(info)
                labelLiveDatas.add(MutableLiveData<CharSequence>().also {
                    launch {
                        it.value =
                            withContext(Dispatchers.IO) { info.loadLabel(packageManager) }
                    }
                })
                iconLiveDatas.add(MutableLiveData<Drawable>().also {
                    launch {
                        it.value =
                            withContext(Dispatchers.IO) { info.loadIcon(packageManager) }
                    }
                })
                sizeLiveDatas.add(MutableLiveData<Long>().also {
                    launch {
                        it.value =
                            withContext(Dispatchers.IO) { AppUtils.getAppSize(this@GameUninstallActivity, info) }
                    }
                })
                // The new row is the last index. For example, the third app appended gives
                // apps.size 3 and position 2.
                adapter.notifyItemInserted(apps.size - 1)
            }
    }

    /**
     * True if either the FLAG_SYSTEM bit or the FLAG_UPDATED_SYSTEM_APP bit is set, so updated
     * preinstalled apps are hidden as well. Infix `and` binds tighter than `==`, so each mask is
     * applied before the comparison.
     */
    private fun isSystemFlagged(flags: Int) =
        flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
                || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0

    /**
     * An inner class, so it reads the activity's lists directly. The item count follows apps.size.
     */
    private inner class UninstallAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = apps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            UninstallViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_game_uninstall, parent, false)
            )

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = apps[position]
            holder.itemView.apply {
                // Observers are removed first because holders are reused for other positions; a
                // stale observer would keep writing into a view that now shows another app. The
                // position this view showed before is kept in its tag.
                (tag as? Int)?.let { old ->
                    labelLiveDatas.getOrNull(old)?.removeObservers(this@GameUninstallActivity)
                    iconLiveDatas.getOrNull(old)?.removeObservers(this@GameUninstallActivity)
                    sizeLiveDatas.getOrNull(old)?.removeObservers(this@GameUninstallActivity)
                }
                // Records which position this view now shows, so the next rebind can detach from
                // this position's LiveData.
                tag = position
                labelLiveDatas[position].run {
                    // Clears any observer left on this position. A value that is already loaded is
                    // set at once; otherwise the view observes with the activity as owner until
                    // the value arrives.
                    removeObservers(this@GameUninstallActivity)
                    value?.apply {
                        findViewById<TextView>(R.id.tv_title).text = this
                    } ?: run {
                        observe(this@GameUninstallActivity) {
                            findViewById<TextView>(R.id.tv_title).text = it
                        }
                    }
                }

                iconLiveDatas[position].run {
                    removeObservers(this@GameUninstallActivity)
                    value?.apply {
                        findViewById<CornerImageView>(R.id.iv_icon).setImageDrawable(this)
                    } ?: run {
                        observe(this@GameUninstallActivity) {
                            findViewById<CornerImageView>(R.id.iv_icon).setImageDrawable(it)
                        }
                    }
                }
                sizeLiveDatas[position].run {
                    removeObservers(this@GameUninstallActivity)
                    value?.apply {
                        findViewById<TextView>(R.id.tv_size).text =
                            "占用存储: ${ApiUrls.formatSize(this.toFloat())}"
                    } ?: run {
                        // Only the size gets a placeholder while it loads.
                        findViewById<TextView>(R.id.tv_size).text = "获取中"
                        observe(this@GameUninstallActivity) {
                            findViewById<TextView>(R.id.tv_size).text =
                                "占用存储: ${ApiUrls.formatSize(it.toFloat())}"
                        }
                    }
                }

                // The listener captures this bind's info, so a reused holder's button always
                // refers to the app it currently shows.
                findViewById<TextView>(R.id.tv_uninstall).setOnClickListener {
                    selectedInfo = info
                    val packageUri = Uri.parse("package:${info.packageName}")
                    val uninstallIntent = Intent(Intent.ACTION_DELETE, packageUri)
                    startActivityForResult(uninstallIntent, 10001)
                }
            }
        }

    }

    /**
     * Usage stats are queried from time 0 up to now. A non-empty result counts as access granted.
     * Any Throwable, or an empty list, returns false.
     */
    private fun hasUsageAccess(): Boolean {
        try {
            val usageStatsManager =
                getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val statsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                0, System.currentTimeMillis()
            )
            return statsList.isNotEmpty()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Holds no view references; each bind looks its views up with findViewById on itemView.
     */
    private class UninstallViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
