/*
 * Shows a URL in a WebView that is built in code, put into a frame from the layout, and titled
 * with the text passed in. start packs the url and title into Intent extras that initView reads
 * back under the same keys. Back presses step through the page history before leaving the screen.
 * onDestroy detaches and destroys the WebView.
 */
package com.selvivex.library

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.selvivex.library.base.BaseActivity
import com.selvivex.library.widget.TitleBar

/**
 * @description：webView界面
 */
class WebActivity : BaseActivity() {

    private var webView: WebView? = null

    override fun initView() {
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.layoutWebContent).addView(webView)
        // A missing extra falls back to an empty string rather than null, for both url and title.
        val url = intent.getStringExtra("url") ?: ""
        val title = intent.getStringExtra("title") ?: ""
        findViewById<TitleBar>(R.id.tbWeb)?.setTitle(title)
        // 支持JS
        webView?.settings?.apply {
            javaScriptEnabled = true//允许使用js
            //不使用缓存
            cacheMode = WebSettings.LOAD_NO_CACHE
            //是否支持缩放
            setSupportZoom(true)
            //设置是否支持 缩放
            builtInZoomControls = true
            //设置是否显示缩放控件
            displayZoomControls = false
            //设置是否适应屏幕
            useWideViewPort = true
            //设置文字缩放比例
            textZoom = 100
            //将图片调整到适合webview的大小
            loadWithOverviewMode = true
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView?.webViewClient = object : WebViewClient() {}
        webView?.loadUrl(url)
    }

    override fun getLayoutId() = R.layout.activity_webview

    override fun requestData() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed only while the page history has an entry to return to;
        // otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack()!!) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            (parent as FrameLayout).removeView(this)
            // The view is detached from its frame before destroy, and the field is cleared
            // afterwards so it no longer points at a destroyed view.
            destroy()
            webView = null
        }
    }

    companion object {
        /**
         * The extra keys here must match the ones initView reads.
         */
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
        }
    }

}
