/*
 * Builds a fixed-width modal dialog with an optional title, an optional message and two buttons,
 * all set up in the constructor from its arguments. Each button runs its optional callback and
 * then dismisses the dialog, so the caller only has to call show().
 */
package com.selvivex.shigongbao.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.R

/**
 *desc   : 通用弹窗
 */
class CommonDialog(context: Context,
                   title:String? = null,
                   content:String? = null,
                   leftBtnText:String ="取消",
                   rightBtnText:String ="确定",
                   leftOnClickListener:((View)->Unit)? = null,
                   rightOnClickListener:((View)->Unit)? = null) :Dialog(context) {
    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.dialog_two_button,null)
        setContentView(contentView)
        // A transparent window background lets only the inflated layout's own background show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The window attributes are read, set to 300 dp (converted to pixels for the device) wide
        // and content height, then reassigned so the window applies them.
        val params = window?.attributes
        params?.let {
            it.width = SizeUtils.dp2px(300f)
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params

        // Back and outside touches are ignored, so only the two buttons close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Nullable lookup: if the layout has no title view, the title argument is simply ignored.
        val tvTitle : TextView? = contentView.findViewById(R.id.tvDialogTitle)

        tvTitle?.let {
            // A null or empty title or content hides its view instead of leaving a blank line.
            if (title.isNullOrEmpty()) {
                it.gone()
            } else {
                it.text = title
            }
        }

        val tvContent : TextView = contentView.findViewById(R.id.tvDialogContent)
        if (content.isNullOrEmpty()) {
            tvContent.gone()
        } else {
            tvContent.text = content
        }

        val btnLeft : TextView = contentView.findViewById(R.id.btnLeft)
        val btnRight : TextView = contentView.findViewById(R.id.btnRight)

        btnLeft.text = leftBtnText
        btnRight.text = rightBtnText

        btnLeft.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The callback runs before dismiss, so it still sees the dialog showing.
                leftOnClickListener?.invoke(v)
                this@CommonDialog.dismiss()
            }
        })

        btnRight.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                rightOnClickListener?.invoke(v)
                this@CommonDialog.dismiss()
            }
        })

    }
}
