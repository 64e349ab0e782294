/*
 * Shows a signing page in a WebView. initView turns on JavaScript, loads the page with the current
 * account's token and userId as query parameters, and exposes a JavaScriptInterface to the page
 * under the name "native". It also installs a client that cancels loading on any certificate
 * error. The back key steps back through the WebView history before falling back to the activity's
 * normal handling.
 */
package com.selvivex.shigongbao.module.wallet

import android.net.http.SslError
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selvivex.library.base.BaseActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.JavaScriptInterface
import com.selvivex.shigongbao.manager.AccountManager

import kotlinx.android.synthetic.main.activity_sign.*

/**
 * 签约
 */
class SignActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun initView() {
        webView?.apply {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
            }

            // The token and userId are read from AccountManager when the view is built, so the
            // page gets the account that is signed in as the activity opens.
            val url = "https://sign.example:8090/tongLianProtocol/index/?token=" + AccountManager.getDefault().token + "&userId=" + AccountManager.getDefault().userId
            loadUrl(url)

            addJavascriptInterface(JavaScriptInterface(this@SignActivity), "native")
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel()
            }
        }
    }

    override fun requestData() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The key is consumed only while the WebView has history. Otherwise it passes to the
        // activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack() // goBack()表示返回WebView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
