/*
 * Shows a web page inside the app's own WebView. Callers use open(), which stores the address in a
 * companion field and then starts the activity. onCreate loads that stored address only when the
 * launching intent has no data URI, and onNewIntent loads the data URI of any later intent.
 * initWebView must run before any load, because it both configures the view and stores it in the
 * webView field that onCreate, onNewIntent and onBackPressed read. Links starting with one fixed
 * scheme prefix are handed to another app instead of being loaded in the page.
 */
package com.jaldevex.install.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.gardevel.tool.R

import app.base.AppBaseActivity

/**
 * WebView - 应用内置浏览器
 * 待打开的地址通过静态字段传入
 */
class WebActivity : AppBaseActivity() {

    companion object {
        /**
         * Shared between open() and onCreate, and it keeps the last value set, so an instance
         * created without intent data loads whatever address was stored most recently.
         */
        private var pendingUrl: String = ""

        @JvmStatic
        fun setPendingUrl(url: String) {
            pendingUrl = url
        }

        /**
         * Called from the back icon's click listener set up in onCreate; the view argument is not
         * read.
         */
        fun onCloseClick(self: WebActivity, view: View) {
            self.finish()
        }

        /**
         * 打开一个浏览器页面
         * @param url 要打开的网页地址
         */
        @JvmStatic
        fun open(context: Context, url: String?) {
            // A null address opens nothing: the stored address keeps its previous value and no
            // activity is started.
            if (url == null) return

            // The address has to be stored before startActivity, because onCreate reads this field
            // rather than anything carried in the intent.
            setPendingUrl(url)
            context.startActivity(Intent(context, WebActivity::class.java))
            // The transition override needs an Activity; when the context is anything else, the
            // default animation is used.
            if (context is Activity) {
                context.overridePendingTransition(2130772005, 2130772002)
            }
        }
    }

    /**
     * Null until initWebView has run; the back and intent handlers check it before use.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        val webView = findViewById<WebView>(R.id.wv_content)
        val webViewSettings = webView.settings
        // Appends a token to the platform's default agent string rather than replacing it, so
        // pages still receive the normal browser identification.
        webViewSettings.userAgentString =
            webViewSettings.userAgentString + " ali213app" // 在默认UA后追加应用标识
        webViewSettings.javaScriptEnabled = true //允许JS
        webViewSettings.setSupportZoom(false) //不支持缩放
        webViewSettings.setNeedInitialFocus(false)
        webViewSettings.setPluginState(WebSettings.PluginState.ON) //支持插件
        webViewSettings.setAllowFileAccess(true)
        webViewSettings.builtInZoomControls = false //不使用内置缩放控件
        webViewSettings.setLoadWithOverviewMode(true) //缩小内容以适应屏幕宽度
        webViewSettings.useWideViewPort = true //支持viewport
        webViewSettings.domStorageEnabled = true //开启 DOM storage API 功能
        webViewSettings.allowUniversalAccessFromFileURLs = false //不允许file URL中的JS访问任意来源
        webViewSettings.setAllowFileAccessFromFileURLs(false) //不允许file URL中的JS访问其他file URL
        webViewSettings.loadsImagesAutomatically = true //自动加载图片
        webViewSettings.blockNetworkImage = false //不阻止网络图片
        webViewSettings.textZoom = 100 //设定文本缩放百分比为100
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // QQ登录链接交给外部应用处理
                return if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                    // Parses the link as an intent URI with no flags.
                    val intent = Intent.parseUri(url, 0)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing the component and selector leaves only the action, data and
                    // categories to pick the target, so the parsed URI cannot name a specific
                    // component itself.
                    intent.component = null
                    intent.selector = null
                    // If no installed app can handle the link, a short toast is shown and the
                    // current page stays where it is.
                    try {
                        startActivity(intent)
                    } catch (e: android.content.ActivityNotFoundException) {
                        Toast.makeText(this@WebActivity, R.string.qq_not_installed, Toast.LENGTH_SHORT).show()
                    }
                    // Returning true stops the WebView from loading this URL itself, whether or
                    // not the launch succeeded.
                    true
                } else {
                    // All other URLs fall back to the default handling, which lets the WebView
                    // load them.
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        // Assigned only after every setting and the client are in place, so the other handlers
        // never see a partly configured view.
        this.webView = webView
    }

    override fun onBackPressed() {
        val webView = this.webView

        // Back first steps through the page history; the activity closes only when there is no
        // earlier page or no view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val titleBar = findViewById<FrameLayout>(R.id.fl_title)
        // Landscape removes the title bar with GONE so the page gets its space, and any other
        // orientation shows it again; this runs only when the system delivers configuration
        // changes instead of recreating the activity.
        titleBar.visibility =
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427397)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onCloseClick(this, it)
        }
        // Has to come after setContentView, because initWebView looks up the WebView in the
        // inflated layout.
        initWebView()

        val webView = this.webView
        if (webView != null) {
            val data = intent.data
            // A data URI on the launching intent takes precedence over the address stored by
            // open().
            if (data == null) {
                webView.loadUrl(pendingUrl)
            } else {
                webView.loadUrl(data.toString())
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val webView = this.webView
        if (webView != null) {
            // Intents without data are ignored, so the current page stays loaded.
            val url = intent.data
            if (url != null) {
                webView.loadUrl(url.toString())
            }
        }
    }
}
