package com.selvivex.shigongbao.widget

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.utils.KBWebChromeClient

class KBWebView : WebView {
    private var callback: KBWebViewCallback ? = null

    // The page being shown, kept for the bridge, which runs off the main thread where url can't be read.
    @Volatile
    private var pageUrl: String? = null

    /**
     * The getter is renamed because the delegated property would otherwise get a JVM getter with
     * the same signature as getKbWebClient() below.
     */
    @get:JvmName("lazyKbWebClient")
    private val kbWebClient by lazy {
        // The client is built on first use, inside initWebView. Each method reads `callback` when
        // the event fires, so a callback set later still gets the events.
        KBWebChromeClient.createBuild(object : KBWebChromeClient.ActivityCallBack {
            override fun onProgressChanged(newProgress: Int) {
                callback?.onProgressChanged(newProgress)
            }

            override fun onReceivedTitle(title: String?) {
                callback?.onReceivedTitle(title)
            }

            override fun onFileChooserBack(data: Intent?) {
                callback?.onFileChooserBack(data)
            }
        })
    }

    /**
     * Every constructor runs initWebView, so each instance is set up the same way.
     */
    constructor(context: Context) : super(context) { initWebView() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initWebView() }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) { initWebView() }

    fun setCallback(callback: KBWebViewCallback?) { this.callback = callback }

    fun getKbWebClient() = kbWebClient

    /**
     * The URL is recorded before loading, so the bridge sees the new page even before
     * onPageStarted fires.
     */
    override fun loadUrl(url: String) {
        pageUrl = url
        super.loadUrl(url)
    }

    @SuppressLint("AddJavascriptInterface")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun initWebView() {
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        webChromeClient = kbWebClient
        webViewClient = KBWebViewClient()
        // The page's scripts reach the bridge as window.kb. Only methods marked
        // @JavascriptInterface can be called from there.
        addJavascriptInterface(JavascriptInterface(), "kb")
    }

    inner class KBWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null request turns into the string "null", which matches none of the checks
                // below.
                val url = request?.url.toString()
                // Returning true stops the WebView from loading the link itself.
                if (url.startsWith("kb://")) {
                    //自定义的路由地址，拦截跳转到本地界面
                    callback?.onClickRoute(url)
                    return true
                } else if (url.startsWith("alipays://platformapi/startapp")) {
                    //启动支付宝app支付
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Without an app for the link the page just stays.
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    return true
                } else if (url.contains("alipay") && url.endsWith(".apk")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    return true
                }
            }
            // Links that match none of the checks, and all links on systems before Lollipop, get
            // the default handling.
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Navigations that don't go through loadUrl, such as redirects and taps on links,
            // update pageUrl here.
            pageUrl = url
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            callback?.onPageFinished(url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            callback?.onReceivedError()
        }

        /**
         * Both error overloads send the same detail-free callback, so the host is told whichever
         * one the platform calls.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            callback?.onReceivedError()
        }
    }

    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun getToken() : String {
            // Only the app's own web pages, on the backend's host, get the token.
            val host = Uri.parse(RetrofitHelper.baseUrl()).host
            // The hosts are compared as whole strings. A page at any path on the backend host gets
            // the token, but a subdomain or any other host gets an empty string.
            return if (Uri.parse(pageUrl ?: "").host == host) AccountManager.getDefault().getToken() else ""
        }

        @android.webkit.JavascriptInterface
        fun closePage() {
            // This forwards on the bridge's own thread, not the main thread.
            callback?.closePage()
        }
    }

    interface KBWebViewCallback {
        fun onProgressChanged(progress: Int)

        fun onReceivedTitle(title: String?)

        fun onPageFinished(url: String?)

        fun onFileChooserBack(intent: Intent?)

        fun onReceivedError()

        fun onClickRoute(router: String?)

        fun closePage()
    }
}
