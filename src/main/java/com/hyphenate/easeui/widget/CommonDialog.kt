/*
 * Builds a two-button confirm dialog from the dialog_two_button layout on a transparent window
 * 300dp wide. The title and content views are hidden when their text is null or empty. Each button
 * runs its optional callback and then dismisses the dialog, so the callback runs while the dialog
 * is still showing.
 */
package com.hyphenate.easeui.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.hyphenate.easeui.R
import com.selvivex.shigongbao.utils.gone

class CommonDialog(
    context: Context,
    title: String? = null,
    content: String? = null,
    leftBtnText: String = "取消",
    rightBtnText: String = "确定",
    leftOnClickListener: ((View) -> Unit)? = null,
    rightOnClickListener: ((View) -> Unit)? = null,
) : Dialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null)
        setContentView(view)
        val window = this.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        // The 300dp width is turned into pixels for the screen's density, while the height follows
        // the content.
        params?.width = SizeUtils.dp2px(300f)
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The changed attributes are written back to the window so that the new size takes effect.
        window?.attributes = params
        // Back presses and outside taps cannot close the dialog, so only the two buttons dismiss
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        view.findViewById<TextView>(R.id.tvDialogTitle)?.run {
            if (title.isNullOrEmpty()) {
                gone()
            } else {
                text = title
            }
        }
        view.findViewById<TextView>(R.id.tvDialogContent).run {
            if (content.isNullOrEmpty()) {
                gone()
            } else {
                text = content
            }
        }
        view.findViewById<TextView>(R.id.btnLeft).run {
            setText(leftBtnText)
            setOnClickListener {
                leftOnClickListener?.invoke(it)
                dismiss()
            }
        }

        view.findViewById<TextView>(R.id.btnRight).run {
            setText(rightBtnText)
            setOnClickListener {
                rightOnClickListener?.invoke(it)
                dismiss()
            }
        }
    }
}
