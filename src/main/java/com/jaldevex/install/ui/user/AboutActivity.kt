/*
 * Shows the installed version and asks VersionChecker for the latest one. When the check reports
 * success, the screen shows that version and reveals an update button. Otherwise it shows a
 * message that the newest version is already installed.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.AppBaseActivity
import app.core.base.version.VersionChecker
import app.core.base.version.VersionInfo
import app.core.base.version.startUpdate
import com.gardevel.tool.R

class AboutActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initViews()
    }

    override fun finish() {
        super.finish()
        // Closing uses no animation for the screen returned to and activity_up for this one; the
        // other user screens below override finish the same way.
        overridePendingTransition(0, R.anim.activity_up)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_current_version).text =
                getString(R.string.current_version_num, "v2.3")
        VersionChecker.checkVersion(object : VersionChecker.Callback {
            override fun onResult(checker: VersionChecker, info: VersionInfo, success: Boolean) {
                // A failed check is shown the same way as being up to date; the update button then
                // stays in whatever visibility the layout gives it.
                if (success) {
                    findViewById<TextView>(R.id.tv_newest_version).text =
                            getString(R.string.newest_version_num, "v${info.version}")
                    findViewById<TextView>(R.id.tv_update_button).apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            startUpdate(this@AboutActivity)
                            // After startUpdate is called, the button is disabled and relabeled,
                            // so it stays inert for the rest of this screen's life.
                            findViewById<TextView>(R.id.tv_update_button).isEnabled = false
                            findViewById<TextView>(R.id.tv_update_button).text =
                                    getString(R.string.updating_tips)
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_newest_version).setText(R.string.got_newest_version)
                }
            }
        })
    }
}
