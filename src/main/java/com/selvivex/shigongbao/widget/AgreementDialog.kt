/*
 * Builds a full-screen consent dialog whose text holds two tappable document links between Cancel
 * and Confirm buttons, and forwards each user action to a listener. onCreate assembles the text in
 * a fixed order, calling the two span helpers between plain appends. Each helper appends its label
 * and then spans exactly the characters it just added. If no listener is set, a button tap only
 * dismisses the dialog and a link tap does nothing.
 */
package com.selvivex.shigongbao.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.selvivex.library.widget.texturlspan.ClickData
import com.selvivex.library.widget.texturlspan.TextUrlClickListenner
import com.selvivex.library.widget.texturlspan.TextUrlSpan
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.utils.onClick
import kotlinx.android.synthetic.main.dialog_agreement.*

class AgreementDialog(context: Context) : Dialog(context) {

    // Set this before the user can tap, because each callback reads it at click time rather than
    // when the dialog is built.
    var listener: OnAgreementListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        // A transparent window background plus a match-parent size lets the layout decide the
        // whole visible area.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        act_login_tv_useragreement?.movementMethod = LinkMovementMethod.getInstance()//添加该句点击事件监听才会生效
        // A transparent highlight stops a coloured press background from showing over a tapped
        // link.
        act_login_tv_useragreement?.highlightColor = Color.TRANSPARENT
        // The order of these steps is the order of the final sentence; moving an append after a
        // helper call would shift where that helper's span lands.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(context.getString(R.string.you_can_read))
        setUserAgreementSpan(spannableStringBuilder, act_login_tv_useragreement)
        spannableStringBuilder.append(context.getString(R.string.and))
        setPrivacyClauseSpan(spannableStringBuilder, act_login_tv_useragreement)
        spannableStringBuilder.append(context.getString(R.string.login_means_consent))
        act_login_tv_useragreement.text = spannableStringBuilder
        // Both buttons dismiss first and then notify, so a listener that reacts to the choice sees
        // the dialog already closing.
        act_login_cancel.onClick {
            dismiss()
            if (listener != null) listener?.onCancelClick()
        }
        act_login_confirm.onClick {
            dismiss()
            if (listener != null) listener?.onConfirmClick()
        }
    }

    /**
     * 设置用户协议 Span
     */
    private fun setUserAgreementSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        // The label is appended before the span is set, so its characters sit at the very end of
        // the builder.
        val useragreement = context.getString(R.string.useragreement)
        spannableStringBuilder.append(useragreement)
        val clickData = ClickData()
        clickData.color = context.resources.getColor(R.color.color_38a5fc)//需要设置颜色
        clickData.clickListenner = object : TextUrlClickListenner{
            override fun click(clickData: ClickData) {
                if (listener != null) listener?.onAgreementClick(
                    "https://www.contractor-app.example:8090/protocol/customerService",
                    context.getString(R.string.kb_useragreement)
                )
            }
        }
        // The range counts back from the end: if the builder reaches length 10 after a 4-character
        // label is appended, the span covers 6 to 10. With exclusive bounds, text appended later
        // does not join the link.
        TextUrlSpan(clickData).let {
            spannableStringBuilder.setSpan(
                it,
                spannableStringBuilder.length - useragreement.length,
                spannableStringBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * 设置隐私条款 Span
     */
    private fun setPrivacyClauseSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        val privacyclause = context.getString(R.string.privacy_clause)
        spannableStringBuilder.append(privacyclause)
        val clickData = ClickData()
        clickData.color = context.resources.getColor(R.color.color_38a5fc)//需要设置颜色
        clickData.clickListenner = object : TextUrlClickListenner{
            override fun click(clickData: ClickData) {
                if (listener != null) listener?.onAgreementClick("https://www.contractor-app.example:8090/protocol/secret",
                    context.getString(R.string.kb_privacyclause)
                )
            }
        }
        // This uses the same end-relative range as the user agreement span, so it covers only the
        // privacy label.
        TextUrlSpan(clickData).let {
            spannableStringBuilder.setSpan(
                it,
                spannableStringBuilder.length - privacyclause.length,
                spannableStringBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    // onAgreementClick receives a page address and the localized title of the document that was
    // tapped.
    interface OnAgreementListener {

        /**
         * 同意
         */
        fun onConfirmClick()

        /**
         * 不同意
         */
        fun onCancelClick()

        /**
         * 点击协议
         */
        fun onAgreementClick(url: String, title: String)
    }

}
