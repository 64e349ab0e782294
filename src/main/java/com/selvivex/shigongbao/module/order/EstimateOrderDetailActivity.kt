/*
 * Shows the details of one order. The order id arrives as an intent extra and is stored in orderId
 * by getData and onNewIntent. Each onStart passes that id to getOrderInfo, which fetches the order
 * through OrderRepository and fills the layout's text views, the attribute list in rvAttr and the
 * optional discount and transport rows. A tap on ivContactService asks for the call permission
 * before dialing through AppUtils. If the request fails, the error is shown and the screen closes
 * after a short delay.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.DeviceAttrAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.constant.CategoryType
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol
import com.selvivex.shigongbao.protocol.GoodsAttrProtocol
import com.selvivex.shigongbao.utils.AppUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_estimate_order_detail.*

/**
 *@description: 预估订单详情
 */
class EstimateOrderDetailActivity :
    BaseDefaultActivity() {
    // onStart passes this with !!, so an intent that lacks the ORDER_ID extra leaves it null and
    // the screen throws when it starts.
    private var orderId: String? = ""

    override fun initViews() {
        RxClick.clicks(
            ivContactService,
            object : OnClickListener {
                override fun onClick(v: View?) {
                    // Dialing happens only inside the permission result; a denial shows a toast
                    // asking the user to enable the permission.
                    val rxPermissions = RxPermissions(this@EstimateOrderDetailActivity)
                    rxPermissions.request(Manifest.permission.CALL_PHONE)
                        .subscribe { granted ->
                            if (granted) {
                                AppUtils.call(this@EstimateOrderDetailActivity, "")
                            } else {
                                showToast("请打开拨号权限")
                            }
                        }
                }
            }
        )
    }

    override fun getData() {
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    // Replaces the stored id when a running instance receives a new intent, so a later onStart
    // loads the new order.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    // Loading here rather than once at creation refetches the order every time the screen becomes
    // visible again.
    override fun onStart() {
        super.onStart()
        getOrderInfo(orderId!!)
    }

    private fun getOrderInfo(orderId: String) {
        OrderRepository.default?.getDetail(orderId)
            ?.subscribe({
                var categoryId = CategoryType.MECHANICAL.type// 订单类型
                val resultBean = it.data
                categoryId = resultBean.topCategoryId
                // Server timestamps are treated as seconds; appending "000" turns 1600000000 into
                // 1600000000000 milliseconds before formatting.
                tvOrderCancelTime.text =
                    TimeUtils.formatMils("${resultBean.tradeRecord.createTime}000", "MM-dd HH:mm")
                resultBean.refund?.run {
                    tvRefundMoney.text = "${this.refundAmount}"
                }

                tvAddress.text = resultBean.orderAddress.fullAddress
                tvStartTime.text =
                    TimeUtils.formatMils("${resultBean.rentStartTime}000", "yyyy-MM-dd")
                tvEndTime.text = TimeUtils.formatMils("${resultBean.rentEndTime}000", "yyyy-MM-dd")
                tvRentTime.text = "${resultBean.quantityDesc}"
                tvPrice.text = "${resultBean.priceDesc}"
                tvOrderId.text = resultBean.orderId
                tvTime.text =
                    TimeUtils.formatMils("${resultBean.createTime}000", "yyyy-MM-dd HH:mm:ss")
                tvDeviceType.text = resultBean.deviceType
                tvPayMoney.text = resultBean.orderAmount.toDouble().toString()
                // actualWorkHours is handled as seconds and rounded up to whole minutes by
                // secToMin.
                val hasWorkTime = secToMin(resultBean.actualWorkHours)

                // Multiplying by 60 turns the rounded minutes back into seconds, so the shown
                // duration has whole-minute precision.
                tvHasWorkTime.text = TimeUtils.formatHMToTime(hasWorkTime * 60)
                // Computed as price times minutes divided by 60, to two decimals; a price of 120
                // with 90 minutes gives 180.00.
                tvHasUsedMoney.text =
                    NumberUtils.formatDecimal((resultBean.price * hasWorkTime) / 60, 2)
                tvPayTime.text =
                    TimeUtils.formatMils("${resultBean.paytime}000", "yyyy-MM-dd HH:mm:ss")
                // 设备描述
                val goodsInfoBeans = resultBean.orderGoodsRespList
                // When the goods list is empty, the attribute list, the materials labels and the
                // discount and transport rows all keep their layout defaults.
                if (goodsInfoBeans.isNotEmpty()) {
                    val goodsInfoBean = goodsInfoBeans[0]
                    val goodsDesc = goodsInfoBean.realGoodsDesc
                    val dataList = ArrayList<DeviceAttrProtocol>()
                    // realGoodsDesc takes priority. A blank value or the literal text "null" falls
                    // back to goodsDesc, and if that is blank as well the attribute list is
                    // hidden.
                    if (goodsDesc.isNullOrBlank() || goodsDesc == "null") {
                        val desc = goodsInfoBean.goodsDesc
                        if (desc.isNullOrBlank() || desc == "null") {
                            rvAttr.visibility = View.GONE
                        } else {
                            // The description is parsed as a JSON array of attribute objects.
                            val goodsAttrProtocols = GsonUtils.parseJsonArray(desc, GoodsAttrProtocol::class.java)
                            if (goodsAttrProtocols.isNotEmpty()) {
                                for (dataBean in goodsAttrProtocols) {
                                    val attributeValue = StringBuilder()
                                    if (dataBean.attrValueList?.isNotEmpty() == true) {
                                        val attrValueBeans = dataBean.attrValueList
                                        // A single value is shown alone, without the unit. Two or
                                        // more values show the first two as a range followed by
                                        // the unit, e.g. 5 and 10 with unit t give "5-10t".
                                        if (attrValueBeans.size == 1) {
                                            attributeValue.append(attrValueBeans[0].attrValue)
                                        } else {
                                            attributeValue.append(
                                                "${attrValueBeans[0].attrValue}-${attrValueBeans[1].attrValue}${dataBean.attrUnit}"
                                            )
                                        }
                                    }
                                    // An attribute with no values still gets a row, with an empty
                                    // value text.
                                    dataList.add(
                                        DeviceAttrProtocol(
                                            dataBean.attrTitle,
                                            attributeValue.toString()
                                        )
                                    )
                                }
                                // This runs only when the parsed array has entries; otherwise
                                // rvAttr gets no adapter and stays as the layout left it.
                                rvAttr.layoutManager = LinearLayoutManager(this)
                                rvAttr.adapter = DeviceAttrAdapter(dataList)
                            }
                        }
                    } else {
                        val goodsAttrProtocols = GsonUtils.parseJsonArray(goodsDesc, GoodsAttrProtocol::class.java)
                        if (goodsAttrProtocols.isNotEmpty()) {
                            for (dataBean in goodsAttrProtocols) {
                                val attributeValue = StringBuilder()
                                if (dataBean.attrValueList?.isNotEmpty() == true) {
                                    val attrValueBeans = dataBean.attrValueList
                                    // In this branch only the first value is used, and it is
                                    // always followed by the unit.
                                    attributeValue.append("${attrValueBeans[0].attrValue}${dataBean.attrUnit}")
                                }
                                dataList.add(
                                    DeviceAttrProtocol(
                                        dataBean.attrTitle,
                                        attributeValue.toString()
                                    )
                                )
                            }
                            rvAttr.layoutManager = LinearLayoutManager(this)
                            rvAttr.adapter = DeviceAttrAdapter(dataList)
                        }
                    }
                    // Orders in the materials category hide the expense and work-time rows and
                    // relabel the quantity and unit-price fields.
                    if (categoryId == CategoryType.MATERIALS.type) {// 非机械类型
                        rlExpendAmount.setVisible(false)
                        rlWorkTime.setVisible(false)
                        unitLabel.text = "数量"
                        priceLabel.text = "材料单价"
                        tvRentTime.text = "${resultBean.quantityDesc}"
                    }
                    // These rows are only ever switched on here, so with a zero or negative amount
                    // they keep their layout visibility.
                    if (resultBean.discountAmount > 0.0) {
                        llDiscountAmount.setVisible(true)
                        discountAmount.text =
                            "¥" + NumberUtils.formatDecimal(resultBean.discountAmount, 2)
                    }
                    if (resultBean.transportFee > 0.0) {
                        llTransportFee.setVisible(true)
                        tvTransportFee.text =
                            "¥" + NumberUtils.formatDecimal(resultBean.transportFee, 2)
                    }
                }
            }, {
                showAPIError(it)
                // Closes the screen 800 ms later, leaving the error message visible in the
                // meantime.
                WeakRefHandler(Handler.Callback { false }).postDelayed({ finish() }, 800)
            })
    }

    // Ceiling division of seconds into minutes: 0 gives 0, 60 gives 1, 61 gives 2 and 120 gives 2.
    private fun secToMin(time: Long): Long {
        var minutes = time / 60
        if (time % 60 > 0) {
            minutes++
        }
        return minutes
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_estimate_order_detail
    }

    companion object {
        /**
         * Callers must put the order id under this key in the starting intent.
         */
        const val ORDER_ID = "orderId"
    }
}
