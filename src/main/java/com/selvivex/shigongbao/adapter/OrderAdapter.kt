/*
 * Binds each order in a list to a row card and opens a matching detail screen when the row is
 * tapped. convert maps the numeric order status, plus the refund status for finished and cancelled
 * orders, to a status label, a money caption and which of the pay, cancel and call-service buttons
 * show. Button taps are registered as child clicks for the list owner to handle. Tapping the row
 * first fetches the order detail, then picks a detail activity from the row's status and the
 * fetched refund status. On failure it shows the error and posts a refreshOrder event.
 */
package com.selvivex.shigongbao.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.App
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.module.order.EstimateOrderDetailActivity
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.module.order.OrderDetailActivity
import com.selvivex.shigongbao.module.order.UserCancelOrderDetailActivity
import com.selvivex.shigongbao.protocol.OrderListProtocol
import org.simple.eventbus.EventBus

class OrderAdapter(data: List<OrderListProtocol>)
    : BaseQuickAdapter<OrderListProtocol, BaseViewHolder>(R.layout.item_order, data) {

    /**
     * Holds the id of the most recently tapped row, set only after its detail request succeeds; it
     * is empty until then.
     */
    var orderId: String = ""

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, data: OrderListProtocol) {

        val btnPay = helper.getView<Button>(R.id.btnPay)
        val btnCancel = helper.getView<Button>(R.id.btnCancel)
        val btnCallService = helper.getView<Button>(R.id.btnCallService)
        val imageView4 = helper.getView<ImageView>(R.id.imageView4)
        // These three buttons are reported through the adapter's child click listener rather than
        // handled inside this class.
        helper.addOnClickListener(R.id.btnPay)
        helper.addOnClickListener(R.id.btnCancel)
        helper.addOnClickListener(R.id.btnCallService)
        // Falls back to a generic machinery label when the device type is null or empty.
        helper.setText(R.id.tvDeviceModel, if(data.deviceType.isNullOrEmpty()) "机械设备" else data.deviceType)
        // 订单状态 1:匹配中 2:调度中 3:进行中 4:已完成 5:已取消 6:待支付
        var tvOrderStatus = ""
        // These defaults apply unless a branch below overrides them: the paid-amount caption, and
        // a settling label that statuses 4 and 5 may keep or replace.
        var tvMoneyTitle = "实付金额："
        var estimatedStatus = "结算中"
        // Each listed status sets the visibility of the image and all three buttons; status 6 is
        // awaiting payment, 1 matching, 2 dispatching, 3 in progress.
        when (data.orderStatus) {
            6 -> {
                imageView4.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnCallService.visibility = View.GONE
                btnPay.visibility = View.VISIBLE
                tvOrderStatus = "待支付"
                tvMoneyTitle = "应支付："
            }
            1 -> {
                imageView4.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnCallService.visibility = View.GONE
                btnPay.visibility = View.GONE
                tvOrderStatus = "匹配中"
                tvMoneyTitle = "待支付："
            }
            2 -> {
                imageView4.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnCallService.visibility = View.VISIBLE
                btnPay.visibility = View.GONE
                tvOrderStatus = "调度中"
            }
            3 -> {
                imageView4.visibility = View.VISIBLE
                btnCancel.visibility = View.GONE
                btnCallService.visibility = View.VISIBLE
                btnPay.visibility = View.GONE
                tvOrderStatus = "进行中"
            }
            // A completed order whose refund has refundStatus 0 or 1 keeps the settling label;
            // with no refund, or for example refundStatus 2, it shows as completed.
            4 -> {
                // 退款状态为 0 或 1 时仍显示结算中
                if(data.refund==null || (data.refund!!.refundStatus!=0 && data.refund!!.refundStatus!=1)){
                    estimatedStatus = "已完成"
                }

                imageView4.visibility = View.VISIBLE
                btnCancel.visibility = View.GONE
                btnCallService.visibility = View.VISIBLE
                btnPay.visibility = View.GONE
                tvOrderStatus = estimatedStatus
            }
            // A cancelled order with a refund in status 0 or 1 is shown like a settling completed
            // order; otherwise it is labelled cancelled and the image and all buttons are hidden.
            5 -> {
                if(data.refund!=null && (data.refund!!.refundStatus==0 || data.refund!!.refundStatus==1)){
                    imageView4.visibility = View.VISIBLE
                    btnCancel.visibility = View.GONE
                    btnCallService.visibility = View.VISIBLE
                    btnPay.visibility = View.GONE
                    tvOrderStatus = estimatedStatus
                }else{
                    estimatedStatus = "已取消"
                    imageView4.visibility = View.GONE
                    btnCancel.visibility = View.GONE
                    btnCallService.visibility = View.GONE
                    btnPay.visibility = View.GONE
                    tvOrderStatus = estimatedStatus
                }
            }
            else -> {
                // Unknown statuses clear the caption and leave the status label empty, and button
                // visibility is not set here.
                tvMoneyTitle = ""
            }
        }

        helper.setText(R.id.tvOrderStatus, tvOrderStatus)
        helper.setText(R.id.tvMoneyTitle, tvMoneyTitle)
        helper.setText(R.id.tvAddressFull, data.orderAddress.fullAddress)
        helper.setText(R.id.tvMoney, NumberUtils.format(data.orderAmount.toString()))
        // Appending "000" multiplies the stored value by 1000, so 1600000000 becomes the
        // millisecond string 1600000000000 before being formatted as a date; the next two lines do
        // the same.
        helper.setText(R.id.tvCreateTime, TimeUtils.formatMils(data.createTime.toString()+"000","yyyy-MM-dd"))
        helper.setText(R.id.tvInTime, TimeUtils.formatMils(data.rentStartTime.toString()+"000","yyyy-MM-dd"))
        helper.setText(R.id.tvOutTime, TimeUtils.formatMils(data.rentEndTime.toString()+"000","yyyy-MM-dd"))

        helper.convertView.setOnClickListener {
            // If the repository or the request is null, the ?. calls skip everything and the tap
            // does nothing.
            OrderRepository.getDefault()?.getDetail(data.orderId)?.subscribe({
                val bundle = Bundle()
                bundle.putString("orderId", data.orderId)
                bundle.putInt("orderStatus", data.orderStatus)
                orderId = data.orderId
                // Routing uses the row's order status but the refund from the freshly fetched
                // detail, so the chosen screen can differ from what the row label suggests.
                if (data.orderStatus == 1) {//匹配中
                    ActivityUtils.startActivity(mContext, MatchingOrderDetailActivity::class.java, bundle)
                } else if (data.orderStatus == 4) {
                    if(it.data.refund!=null && (it.data.refund!!.refundStatus==0 || it.data.refund!!.refundStatus==1)){
                        ActivityUtils.startActivity(mContext, EstimateOrderDetailActivity::class.java, bundle)
                    }else{
                        ActivityUtils.startActivity(mContext, OrderDetailActivity::class.java, bundle)
                    }
                }else if (data.orderStatus == 5) {
                    if(it.data.refund!=null && (it.data.refund!!.refundStatus==0 || it.data.refund!!.refundStatus==1)){
                        // This route passes only the id through the activity's own start helper,
                        // not the bundle with the status.
                        UserCancelOrderDetailActivity.start(mContext,orderId )
                    }else{
                        ActivityUtils.startActivity(mContext, OrderDetailActivity::class.java, bundle)
                    }
                } else {
                    ActivityUtils.startActivity(mContext, OrderDetailActivity::class.java, bundle)
                }
            }, {
                // On failure the error is shown on the current activity and an empty payload is
                // posted under the refreshOrder tag.
                showAPIError(App.currentActivity, it)
                EventBus.getDefault().post("", "refreshOrder")
            })
        }

    }

}
