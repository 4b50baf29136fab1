/*
 * Holds the Application context that init sets and uses it to build Toasts. Calling makeToast
 * before init throws because the lateinit field is still unset.
 */
package app.util

import android.app.Application
import android.content.Context
import android.widget.Toast

/**
 * 应用上下文持有类，保存应用的全局上下文
 */
object AppContextHolder {

    private lateinit var mApplicationContext: Context

    /**
     * 保存应用上下文，方便全局使用
     */
    fun init(application: Application) {
        mApplicationContext = application
    }

    /**
     * 制作一个吐司
     */
    fun makeToast(text: CharSequence?, duration: Int): Toast {
        return Toast.makeText(mApplicationContext, text, duration)
    }

}
