/*
 * Builds a small popup menu with two entries and forwards the chosen one to the caller as an
 * index: 0 for the history entry and 1 for the header entry. Everything is set up in init, and
 * each entry notifies the listener before dismissing the popup.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R

class InvoiceMenuPopupWindow(context: Context, onMenuClickListener: InvoiceMenuPopupWindow.onMenuClickListener) : PopupWindow(context) {
    interface onMenuClickListener{
        fun onClick(position:Int)
    }

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_invoice_menu, null)
        val tv_invoice_history = contentView.findViewById<TextView>(R.id.tv_invoice_history)
        val tv_invoice_head = contentView.findViewById<TextView>(R.id.tv_invoice_head)

        RxClick.clicks(tv_invoice_history,object :OnClickListener{
            override fun onClick(view: View) {
                onMenuClickListener.onClick(0)
                this@InvoiceMenuPopupWindow.dismiss()
            }
        })

        RxClick.clicks(tv_invoice_head,object :OnClickListener{
            override fun onClick(view: View) {
                onMenuClickListener.onClick(1)
                this@InvoiceMenuPopupWindow.dismiss()
            }
        })

        // Setting a background drawable, even a transparent one, together with outside
        // touchability lets a tap outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isTouchable = true
        isOutsideTouchable = true
        setContentView(contentView)
    }
}
