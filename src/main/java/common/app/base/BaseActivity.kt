package common.app.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base.AppBaseActivity
import com.gardevel.tool.R
import common.app.base.databinding.ActivityFragmentContainerBinding

/**
 * A titled screen holding the fragment of createFragment(). The subclass sets title and the switches before
 * super.onCreate: back (the title bar's back arrow); search and menu are kept as set (the one caller,
 * GameH5Activity, turns both off, and the code names no menu or search entry for them).
 */
abstract class BaseActivity : AppBaseActivity() {
    private var showMenu = false
    private var showSearch = false
    /**
     * Read only in onCreate, so setShowBack must run before super.onCreate. A later call has no
     * effect on the title bar.
     */
    private var showBack = true
    private lateinit var binding: ActivityFragmentContainerBinding

    fun setShowMenu(show: Boolean) {
        showMenu = show
    }

    fun setShowSearch(show: Boolean) {
        showSearch = show
    }

    fun setShowBack(show: Boolean) {
        showBack = show
    }

    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // title is read once here. Changing it later does not update the bar.
        binding.titleBar.tvTitle.text = title
        binding.titleBar.ivBack.visibility = if (showBack) View.VISIBLE else View.GONE
        binding.titleBar.ivBack.setOnClickListener { finish() }
        // After recreation the fragment manager restores the old fragment. Replacing it again
        // would discard that state and build a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, createFragment())
                .commit()
        }
    }
}
