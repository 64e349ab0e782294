/*
 * Shows a success or failure result screen built entirely from intent extras. Its bottom button,
 * title-bar right text and back press each post an EventBus event tagged with an action string
 * from the caller, then close the screen. The companion start writes the extras that initParams
 * reads back in initViews, so the two key sets must stay identical. Empty text hides the content
 * line and the button; an empty action posts no event.
 */
package com.selvivex.shigongbao.module.auth

import android.content.Context
import android.content.Intent
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.setVisible
import kotlinx.android.synthetic.main.activity_result.*
import org.simple.eventbus.EventBus

class CommonResultActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_result
    }

    override fun initViews() {
        // initParams must run first, because every view setup below reads the fields it fills.
        initParams(intent)

        if (isSuccess) iv_icon.setImageResource(R.drawable.ic_success)
        else iv_icon.setImageResource(R.drawable.ic_fail)

        tv_title.text = title
        tv_content.text = content
        tv_content.setVisible(content.isNotEmpty())

        btn_ok.apply {
            text = btnText
            setVisible(btnText.isNotEmpty())
            // After initParams btnAction is never null, only possibly empty, so this check skips
            // just the empty case; a shown button without an action gets no click handler here.
            if (btnAction.isNullOrEmpty().not()) {
                onClick { doActionAndFinish(btnAction!!) }
            }
        }

        titleBar.setRightText(rightText)
        titleBar.setBackClickListener(object : TitleBar.OnViewClickListener{
            override fun onClick() {
                // With no backAction, back just finishes without posting anything.
                if (backAction.isNullOrEmpty().not()) doActionAndFinish(backAction!!)
                else finish()
            }
        })
        // Without a rightAction no listener is registered, so the right text is shown but not
        // wired here.
        if (rightAction.isNullOrEmpty().not())
            titleBar.setOnRightTxtClickListener(object : TitleBar.OnViewClickListener{
                override fun onClick() {
                    doActionAndFinish(rightAction!!)
                }
            })
    }

    override fun getData() {
    }

    private fun doActionAndFinish(action: String) {
        // The payload is an empty string, and the action is passed as the tag that subscribers
        // match on; posting happens before finish.
        EventBus.getDefault().post("", action)
        finish()
    }

    private fun initParams(intent: Intent) {
        with(intent) {
            isSuccess = getBooleanExtra("isSuccess", false)
            // A missing or null extra becomes "", so start(backAction = null) reads back as an
            // empty backAction.
            title = getStringExtra("title") ?: ""
            content = getStringExtra("content") ?: ""
            btnText = getStringExtra("btnText") ?: ""
            rightText = getStringExtra("rightText") ?: ""
            btnAction = getStringExtra("btnAction") ?: ""
            rightAction = getStringExtra("rightAction") ?: ""
            backAction = getStringExtra("backAction") ?: ""
        }
    }

    private var isSuccess = false
    private var title: String = ""
    private var content: String = ""
    private var btnText: String = ""
    private var rightText: String = ""

    private var backAction: String? = null
    private var btnAction: String? = null
    private var rightAction: String? = null

    companion object {
        /**
         * fail || success
         * title
         * info
         * bottom-btn
         */
        fun start(
            context: Context,
            isSuccess: Boolean = false, title: String = "",
            content: String = "", btnText: String = "", rightText: String? = "",
            btnAction: String? = null, rightAction: String? = null, backAction: String? = null
        ) {
            // These keys must match initParams; rightText and the actions may be stored as null.
            val intent = Intent(context, CommonResultActivity::class.java)
            intent.putExtra("isSuccess", isSuccess)
            intent.putExtra("title", title)
            intent.putExtra("content", content)

            intent.putExtra("btnText", btnText)
            intent.putExtra("rightText", rightText)

            intent.putExtra("btnAction", btnAction)
            intent.putExtra("rightAction", rightAction)
            intent.putExtra("backAction", backAction)

            context.startActivity(intent)
        }
    }
}
