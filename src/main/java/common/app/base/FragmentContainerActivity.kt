package common.app.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.AppBaseActivity
import com.gardevel.tool.R
import common.app.base.databinding.ActivityFragmentContainerBinding

/**
 * A screen that shows one fragment under a title bar. The subclass sets `title` before
 * super.onCreate and hands its fragment over through provideFragment.
 */
abstract class FragmentContainerActivity : AppBaseActivity() {
    private lateinit var binding: ActivityFragmentContainerBinding

    abstract fun provideFragment(): Fragment

    /**
     * Throws before onCreate has run, because binding is lateinit.
     */
    fun getBinding(): ActivityFragmentContainerBinding = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // title is copied once. A subclass must set it before calling super.onCreate.
        binding.titleBar.tvTitle.text = title
        binding.titleBar.ivBack.setOnClickListener { finish() }
        // Only the first creation adds the fragment. On recreation the restored one is kept and
        // provideFragment is not called.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, provideFragment())
                .commit()
        }
    }
}
