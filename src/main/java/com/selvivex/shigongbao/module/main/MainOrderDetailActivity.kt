/*
 * Shows a confirmation screen for an order before it is placed, then submits it. Callers launch it
 * through start, which packs the order, unit price, lease amount, service fee and transport fee
 * into intent extras. initViews attaches the list and calls countSum, which reads those extras
 * back, derives the service fee and fills the rows the adapter shows. Pressing the done button
 * reads the order extra again and sends it to OrderRepository.createOrder; on success it posts an
 * EventBus event, opens MatchingOrderDetailActivity for the new order id and closes this screen.
 */
package com.selvivex.shigongbao.module.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.ListDataAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.ListItemBean
import com.selvivex.shigongbao.constant.CategoryType
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.protocol.OrderProtocol

import kotlinx.android.synthetic.main.activity_main_order_detail.*

import org.simple.eventbus.EventBus

import java.io.Serializable

class MainOrderDetailActivity:BaseDefaultActivity() {
    /**
     * Rows for the list, handed to the adapter as they are. countSum only appends to it and is
     * called once, from initViews.
     */
    private var data: MutableList<ListItemBean> = mutableListOf()
    private val adapter: ListDataAdapter by lazy { ListDataAdapter() }
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    companion object{
        const val INTENT_ORDER_INFO="intent_extra_order_info"
        const val INTENT_PRICE="intent_extra_price"
        const val INTENT_LEASE_HOUR="intent_extra_lease_hour"
        const val INTENT_SERVICE_FEE="intent_extra_service_fee"
        const val INTENT_TRANSPORT_FEE="intent_extra_transport_fee"
        /**
         * price is nullable and cast to Serializable so that a null can be stored; countSum then
         * gets 0.0 for it from getDoubleExtra. The order is read back with getParcelableExtra, so
         * it must be Parcelable.
         */
        @JvmStatic
        fun start(context:Context,orderInfo:OrderProtocol,price:Double?,leaseHour:String,serviceFee:Double,transPortFee:Double){
            var intent= Intent(context,MainOrderDetailActivity::class.java)
                .putExtra(INTENT_ORDER_INFO,orderInfo)
                .putExtra(INTENT_PRICE,price as Serializable?)
                .putExtra(INTENT_LEASE_HOUR,leaseHour)
                .putExtra(INTENT_SERVICE_FEE,serviceFee)
                .putExtra(INTENT_TRANSPORT_FEE,transPortFee)
            context.startActivity(intent)
        }
    }
    override fun getLayoutResID(): Int {
        return R.layout.activity_main_order_detail
    }
    override fun initViews() {
        recyclerView.layoutManager=linearLayoutManager
        recyclerView.adapter=adapter
        countSum()

        RxClick.clicks(btnDone,object :OnClickListener{
            override fun onClick(view: View) {
                // Read again on every click. If the extra is missing, or OrderRepository.default
                // is null, the click does nothing.
                var orderInfo=intent.getParcelableExtra<OrderProtocol>(INTENT_ORDER_INFO)
                orderInfo?.let {
                    OrderRepository.default?.createOrder(it)
                        ?.subscribe({
                            showToast("下单成功")
                            EventBus.getDefault().post("", "orderCreated")
                            val bundle=Bundle()
                            // Here it is the createOrder response, which shadows the outer order;
                            // its data is passed on as the new order id, with status 1.
                            bundle.putString("orderId",it.data)
                            bundle.putInt("orderStatus",1)
                            ActivityUtils.startActivity(this@MainOrderDetailActivity,MatchingOrderDetailActivity::class.java,bundle)
                            finish()
                        },{
                            // On failure the screen stays open, so the user can press done again.
                            showAPIError(it)
                        })
                }
            }
        })
    }

    /**
     * Nothing is fetched here; all rows come from intent extras in countSum.
     */
    override fun getData() {
    }
    private fun countSum() {
        var price=intent.getDoubleExtra(INTENT_PRICE,0.0)
        var leaseHour=intent.getStringExtra(INTENT_LEASE_HOUR)
        var result=NumberUtils.multiple(price.toString(),leaseHour)
        var transPortFee=intent.getDoubleExtra(INTENT_TRANSPORT_FEE,0.0)
        var serviceFee = intent.getDoubleExtra(INTENT_SERVICE_FEE,0.0)
        // The service fee row shows multiple(add(result, transport fee), service fee extra), where
        // result is multiple(price, leaseHour). NumberUtils takes amounts as strings, so each
        // Double is passed as its toString text, for example "0.0".
        var noTaxSubtotal=NumberUtils.multiple(NumberUtils.add(result, transPortFee.toString()),serviceFee.toString())
        var totalPrice = NumberUtils.add(NumberUtils.add(result, noTaxSubtotal), transPortFee.toString())
        totalPrice = NumberUtils.format(totalPrice)

        var orderInfo = intent.getParcelableExtra<OrderProtocol>(INTENT_ORDER_INFO)
        // Without the order no rows are added, and the list stays empty.
        if (orderInfo == null) return
        //材料服务
        if(orderInfo.topCategoryId== CategoryType.MATERIALS.type){
            data.add(ListItemBean("材料单价",NumberUtils.formatDecimal(price,2)+"元/"+orderInfo.valuationMethodName,0))
            data.add(ListItemBean("数量",orderInfo.quantity.toString()+orderInfo.valuationMethodName,0))
            data.add(ListItemBean("服务费","¥"+noTaxSubtotal,0))
            // A row is skipped only when the field is exactly the string "0"; a value such as
            // "0.00" still shows a row.
            if("0"!=orderInfo.amountProtocol.shippingFee){//运费
                data.add(ListItemBean("运费","¥"+orderInfo.amountProtocol.shippingFee,0))
            }
            if("0"!=orderInfo.amountProtocol.marketAmount){//市场价
                data.add(ListItemBean("市场价","¥"+orderInfo.amountProtocol.marketAmount,0))
            }
            if("0"!=orderInfo.amountProtocol.discountAmount){//优惠价
                data.add(ListItemBean("优惠价","¥"+orderInfo.amountProtocol.discountAmount,1))
            }
            // The amount due comes from the order's own amountProtocol, not from the fee computed
            // above. It and the discount row carry flag 1; the other rows carry 0.
            data.add(ListItemBean("待支付","¥"+orderInfo.amountProtocol.actualAmount,1))
            adapter.addData(data)
        }else{
            data.add(ListItemBean("设备单价",NumberUtils.formatDecimal(price,2)+"元/"+orderInfo.valuationMethodName,0))
            //会按租赁容量计费
            if("3"==orderInfo.valuationMethod){
                // Both captions show the same leaseHour text; only the caption changes with the
                // valuation method.
                data.add(ListItemBean("租赁容量",leaseHour+orderInfo.valuationMethodName,0))
            }else{
                data.add(ListItemBean("租赁时长",leaseHour+orderInfo.valuationMethodName,0))
            }
            data.add(ListItemBean("服务费","¥"+noTaxSubtotal,0))

            if("0"!=orderInfo.amountProtocol.shippingFee){//运费
                data.add(ListItemBean("运费","¥"+orderInfo.amountProtocol.shippingFee,0))
            }
            if("0"!=orderInfo.amountProtocol.marketAmount){//市场价
                data.add(ListItemBean("市场价","¥"+orderInfo.amountProtocol.marketAmount,0))
            }
            if("0"!=orderInfo.amountProtocol.discountAmount){//优惠价
                data.add(ListItemBean("优惠价","¥"+orderInfo.amountProtocol.discountAmount,1))
            }
            data.add(ListItemBean("待支付","¥"+orderInfo.amountProtocol.actualAmount,1))
            adapter.addData(data)
        }

    }

}
