/*
 * Puts a fixed order-status layout inside itself. updateOrderStatus then fills it: two texts, the
 * visibility of the paid label, and the status image.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible

class OrderDetailHeaderStatusView : ConstraintLayout {

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        initView(context, attrs)
    }

    //状态
    private fun initView(context: Context, attrs: AttributeSet?) {
        // With a root and no attach flag, inflate adds the layout as children of this view. That
        // is why findViewById below finds its views.
        LayoutInflater.from(context).inflate(R.layout.view_order_detail_header_status, this)
    }

    fun updateOrderStatus(
        orderStatusDesc: String,
        orderStatusFullDesc: String,
        showPaid: Boolean,
        resStatusImg: Int
    ) {
        // The views are looked up again on every call instead of being kept in fields.
        findViewById<TextView>(R.id.tvOrderStatus).apply { text = orderStatusDesc }
        findViewById<TextView>(R.id.tvOrderStatusDesc).apply { text = orderStatusFullDesc }
        // When hidden, the paid label is gone and takes no space.
        if (showPaid) {
            findViewById<TextView>(R.id.tvBehindPay).visible()
        } else {
            findViewById<TextView>(R.id.tvBehindPay).gone()
        }
        findViewById<ImageView>(R.id.imgStatus).setImageResource(resStatusImg)
    }
}
