package com.selvivex.shigongbao.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnItemClickListener

/**
 * Drop-down with the unbind action of one device row; reports the row's position and closes.
 */
class UnbindPop(context: Context, position: Int, listener: OnItemClickListener) : PopupWindow(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_unbind, null)
        contentView.findViewById<TextView>(R.id.tv_unbind).setOnClickListener {
            listener.onClick(it, position)
            dismiss()
        }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setContentView(contentView)
    }
}
