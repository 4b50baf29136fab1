/*
 * Shows a news article in a WebView. The companion builds an intent carrying the article URL, and
 * onCreate wires the back button, configures the WebView, then calls loadHtml. loadHtml fetches
 * the article, reads an HTML template from assets and base64-encodes a drawable at the same time.
 * It then fills the template with String.format and loads the result. If the article comes back
 * null, a toast is shown and the screen closes after one second.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import app.base.ScopedActivity
import lib.app.common.service.home.news.NewsApi
import app.usercenter.LoginManager
import app.util.AppContextHolder
import com.ui.layout.binding.ActivityNewsWebBinding
import com.gardevel.tool.R
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewsWebActivity : ScopedActivity() {

    private lateinit var mBinding: ActivityNewsWebBinding

    companion object Launcher{

        // News.html template, read once and shared by all instances
        private var cachedTemplate: String? = null

        /**
         * Stores the article URL under the "url" extra, which loadHtml reads back; the transition
         * applies only when the caller is an AppCompatActivity.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, NewsWebActivity::class.java)
            intent.putExtra("url", "https://3g.gameportal.example/app/m/articledetailN?v=1&id=$id")
            context.startActivity(intent)
            if (context is AppCompatActivity) context.overridePendingTransition(2130772003, 2130772000)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0,2130772004)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        mBinding.webView.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(false)
            setNeedInitialFocus(false)
            allowFileAccess = true
            builtInZoomControls = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false
        }

        mBinding.webView.webViewClient = WebViewClient()
    }

    fun loadHtml() {
        // Without this extra the coroutine never starts and the WebView stays empty.
        val url = intent.getStringExtra("url") ?: return
        launch {
            // The three async jobs run at the same time on the IO dispatcher; only the detail is
            // awaited before the null check, so a failed fetch skips the other two awaits.
            val detailAsync = async(Dispatchers.IO) {
                NewsApi.getNewsDetail(url, LoginManager.loginInfo.token)
            }
            val templateAsync = async(Dispatchers.IO) {
                cachedTemplate ?: assets.open("NewsDetail.html").bufferedReader().use { it.readText() }.also { cachedTemplate = it }
            }
            // placeholder image, embedded as base64 in place of the news image token
            val bmpBase64 = async(Dispatchers.IO){
                ByteArrayOutputStream().use {
                    BitmapFactory.decodeResource(resources,2131492921).compress(Bitmap.CompressFormat.PNG,100,it)
                    Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
                }
            }
            val page = detailAsync.await()
            if (page==null){
                AppContextHolder.makeToast("网络不给力，请检查网络环境", Toast.LENGTH_SHORT).show()
                delay(1000)
                finish()
                return@launch
            }
            val template = templateAsync.await()
            // The title is HTML-escaped because it goes into markup, while content is inserted as
            // raw HTML.
            val title = TextUtils.htmlEncode(page.title)
            // Every exact-case occurrence of the token path becomes a data URI holding the encoded
            // drawable.
            val content = page.content.replace("/images/news_img_token.jpg","data:image/jpeg;base64,${bmpBase64.await()}",false)
            // Arguments fill the template's format specifiers by position, so their order and
            // count must match the template. The Int 14 needs a specifier that accepts integers,
            // and any literal percent sign in the template must be written as %%.
            val formatted = String.format(
                template,
                "file:///android_asset/news.css",
                "file:///android_asset/jQuery.js",
                "file:///android_asset/lazyLoad.js",
                title,
                "",
                "black",
                "16pt",
                title,
                "12px",
                TextUtils.htmlEncode(page.time+"  "+page.resource),
                14,
                "black",
                "26px",
                content,
                "file:///android_asset/text.js",
                "file:///android_asset/lazy.js"
            )
            mBinding.webView.loadDataWithBaseURL("", formatted, "text/html", "utf-8", "")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before setupWebView and loadHtml run, because both read this
        // lateinit field.
        mBinding = ActivityNewsWebBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        setupWebView()
        loadHtml()
    }
}
