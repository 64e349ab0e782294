/*
 * Hosts a KBWebView page whose address and optional title arrive as intent extras through start.
 * The activity acts as the web view's callback: it drives a progress bar, uses the page's own
 * title when none was given, closes on request, and turns a home route whose status is true into a
 * jump to the main screen. File-chooser intents are launched after a camera permission request.
 * Their result goes back to the web client's upload handler under request code 10000.
 */
package com.selvivex.shigongbao.module

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.main.MainActivity
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.KBWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.observers.DefaultObserver

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseDefaultActivity() , KBWebView.KBWebViewCallback {

    private lateinit var url:String
    private lateinit var title:String

    companion object{
        /**
         * The title defaults to an empty string, which tells onReceivedTitle to use the page's own
         * title.
         */
        fun start(context: Context, url: String, title: String = ""){
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_web_view
    }

    override fun getData() {}

    override fun initViews() {
        // Missing extras become empty strings, so both lateinit fields are set here. This must
        // happen before any callback, such as onReceivedTitle, reads them.
        title = intent.getStringExtra("title") ?: ""
        url = intent.getStringExtra("url") ?: ""
        titleBar.setBackClickListener(object : TitleBar.OnViewClickListener{
            override fun onClick() {
                finish()
            }
        })
        titleBar.setTitle(title)
        // The callback is registered before loadUrl so that the earliest progress and title events
        // reach this activity.
        webView.setCallback(this)
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The cache is cleared and the view destroyed before super.onDestroy. Passing true to
        // clearCache also removes cached files on disk.
        webView.clearCache(true)
        webView.destroy()
        super.onDestroy()
    }

    override fun onReceivedTitle(mTitle: String?) {
        //静态的标题
        if (title.isEmpty() && null != mTitle){
            titleBar.setTitle(mTitle)
        }
    }

    override fun onClickRoute(router: String?) {
        if(router?.startsWith("kb://page/home") == true){
            val uri = Uri.parse(router)
            val verifyCode = uri.getQueryParameter("verifycode")
            if(uri.getBooleanQueryParameter("status",false)){
                showToast("认证成功")
                val intent = Intent(this,MainActivity::class.java)
                // NEW_TASK is added to the flags before MainActivity is started, and then this
                // screen finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onProgressChanged(step: Int) {
        // For example, a step of 45 shows the bar at 45, while a step of 100 or more hides it.
        if (step < 100){
            progress.visible()
            progress.progress = step
        } else{
            progress.gone()
        }
    }

    override fun onPageFinished(url: String?) {
        // Hiding the bar here and on error covers loads that never report a step of 100.
        progress.gone()
    }

    override fun onReceivedError() {
        progress.gone()
    }

    override fun closePage() {
        finish()
    }

    override fun onFileChooserBack(fileIntent: Intent?) {
        // A null chooser intent is ignored, so no permission request is made.
        fileIntent?.let {
            val rxPermissions = RxPermissions(this@WebViewActivity)
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(object : DefaultObserver<Boolean>() {

                        override fun onNext(t: Boolean) {
                            // The chooser is launched on each emitted permission result. Request
                            // code 10000 must match the check in onActivityResult.
                            startActivityForResult(fileIntent, 10000)
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    /**
     * 选择图片回调接口
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        用户选择完照片后返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes go only to super, and only 10000 is forwarded to the web client's
        // upload handler.
        if (10000 == requestCode) {
            webView.getKbWebClient().uploadMessage.onActivityResult(requestCode, resultCode, data)
        }
    }
}
