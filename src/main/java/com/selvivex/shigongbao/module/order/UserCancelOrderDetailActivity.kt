/*
 * Shows the details of a cancelled order whose id arrives as an intent extra. The id is stored
 * when the intent is read and replaced when a new intent arrives. Every onStart fetches the order
 * detail through OrderRepository and fills the views: cancel reason, refund, address, rental
 * dates, device type and an attribute list built from the first goods item. A failed fetch shows
 * the error and closes the screen shortly after. The contact icon asks for the CALL_PHONE
 * permission before dialing.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.DeviceAttrAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol
import com.selvivex.shigongbao.protocol.GoodsAttrProtocol
import com.selvivex.shigongbao.utils.AppUtils

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_user_cancel_order_detail.*

class UserCancelOrderDetailActivity : BaseDefaultActivity() {
    companion object {
        const val ORDER_ID = "orderId"
        @JvmStatic
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, UserCancelOrderDetailActivity::class.java)
                .putExtra(ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    private var orderId: String? = ""

    override fun initViews() {
        // Each click runs a fresh permission request; the call is placed only when it is granted,
        // and a denial shows a toast.
        RxClick.clicks(ivContactService, OnClickListener {
            RxPermissions(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe {
                    if (it) {
                        AppUtils.call(this, "")
                    } else {
                        showToast("请打开拨号权限")
                    }
                }
        })
    }

    override fun getData() {
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    override fun getLayoutResID(): Int = R.layout.activity_user_cancel_order_detail
    // Replaces the stored id so that later onStart fetches load the newly requested order.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    // Fetching here rather than once means the data reloads each time the screen becomes visible
    // again. The `!!` throws if the screen was started without an ORDER_ID extra.
    override fun onStart() {
        super.onStart()
        getOrderInfo(orderId!!)
    }

    private fun getOrderInfo(orderId: String) {
        // If getDefault() returns null, no request is made and the views stay unfilled.
        OrderRepository.getDefault()?.getDetail(orderId)?.subscribe({

            // A cancelType of 1 shows the user-cancelled text; any other value shows the
            // provider-cancelled text.
            if (it.data.orderInfoExtend.cancelType==1) {
                tvOrderStatus.text = "用户主动取消匹配"
            } else {
                tvOrderStatus.text = "服务商主动取消订单"
            }
            // This unbraced if guards only the next line, so the refund amount is skipped when
            // there is no refund.
            if (null != it.data.refund)
            tvRefundMoney.text = "${it.data.refund.refundAmount}"
            tvAddress.text = it.data.orderAddress.fullAddress
            // Timestamps come in seconds, and appending "000" turns them into milliseconds, e.g.
            // 1600000000 becomes "1600000000000".
            tvStartTime.text = TimeUtils.formatMils(it.data.rentStartTime.toString() + "000", "yyyy-MM-dd")
            tvEndTime.text = TimeUtils.formatMils(it.data.rentEndTime.toString() + "000", "yyyy-MM-dd")
            tvDeviceType.text = it.data.deviceType
            val orderGoodsRespList = it.data.orderGoodsRespList
            if (null != it.data.refund)
            tvOrderCancelTime.text =TimeUtils.formatMils(it.data.refund.createTime.toString() + "000", "MM-dd HH:mm")
            // Only the first goods item feeds the attribute list; any other items are ignored.
            if (orderGoodsRespList.isNotEmpty()) {
                val bean = orderGoodsRespList[0]
                //展示设备属性信息
                if (!bean.realGoodsDesc.isNullOrBlank() && bean.realGoodsDesc != "null") {
                    val attrList = GsonUtils.parseJsonArray(bean.realGoodsDesc, GoodsAttrProtocol::class.java)
                    if (attrList.isNotEmpty()) {
                        val list = arrayListOf<DeviceAttrProtocol>()
                        attrList.map {
                            var attrValue = ""
                            if (!it.attrValueList.isNullOrEmpty()
                            ) {
                                // Shows the first value followed by the unit, e.g. "5" and "t"
                                // give "5t".
                                attrValue = it.attrValueList!![0].attrValue + it.attrUnit
                            }
                            list.add(DeviceAttrProtocol(it.attrTitle, attrValue))
                        }
                        rvAttr.layoutManager = LinearLayoutManager(this)
                        rvAttr.adapter = DeviceAttrAdapter(list)
                    }
                } else {
                    // Falls back to goodsDesc, which may hold a value range instead of one value.
                    if (!bean.goodsDesc.isNullOrBlank() && bean.goodsDesc != "null") {
                        val attrList = GsonUtils.parseJsonArray(bean.goodsDesc, GoodsAttrProtocol::class.java)
                        if (attrList.isNotEmpty()) {
                            val list = arrayListOf<DeviceAttrProtocol>()
                            attrList.map {
                                var attrValue = ""
                                if (!it.attrValueList.isNullOrEmpty()
                                ) {
                                    // One value is shown without the unit. With two or more, the
                                    // first two form a range with the unit, e.g. ["2","4"] and "m"
                                    // give "2-4m".
                                    if (it.attrValueList!!.size == 1) {
                                        attrValue = it.attrValueList!![0].attrValue
                                    } else {
                                        attrValue =
                                            it.attrValueList!![0].attrValue + "-" + it.attrValueList!![1].attrValue + it.attrUnit
                                    }
                                }
                                list.add(DeviceAttrProtocol(it.attrTitle, attrValue))
                            }
                            rvAttr.layoutManager = LinearLayoutManager(this)
                            rvAttr.adapter = DeviceAttrAdapter(list)
                        }
                    } else {
                        //商品属性为空时隐藏属性列表
                        rvAttr.visibility = View.GONE
                    }
                }
            }
        }, {
            // Shows the error first, then finishes the screen after 800 ms so the message stays
            // visible before it closes.
            showAPIError(it)
            WeakRefHandler(Handler.Callback { false }).postDelayed({
                finish()
            }, 800)

        })
    }
}
