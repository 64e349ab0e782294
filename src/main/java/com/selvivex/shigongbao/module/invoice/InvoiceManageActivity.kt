/*
 * Shows the invoiceable orders page by page, lets the user tick single orders or all of them, and
 * hands the ticked ones to AddOrEditInvoiceActivity. Tick state lives on each InvoiceOrderInfo's
 * isChecked flag. selectedOrders is a snapshot rebuilt from the adapter data after each load, row
 * toggle or select-all, and the bottom count text reads that snapshot. The title bar toggles a
 * menu popup. The screen registers with EventBus in initViews, unregisters in onDestroy, and
 * closes itself when the update-success tag arrives.
 */
package com.selvivex.shigongbao.module.invoice

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.module.invoice.adapter.InvoiceManageAdapter
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrderInfo
import com.selvivex.shigongbao.widget.InvoiceMenuPopupWindow
import kotlinx.android.synthetic.main.activity_invoice_manage.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 *  开票管理列表
 */
class InvoiceManageActivity : BaseRefreshActivity<InvoiceOrderInfo>() {

    private var popupWindow: InvoiceMenuPopupWindow? = null
    // 已选择的订单
    private var selectedOrders  = listOf<InvoiceOrderInfo>()

    override fun getLayoutId() = R.layout.activity_invoice_manage

    override fun initViews() {
        EventBus.getDefault().register(this)
        RxClick.clicks(title_bar) {
            showPopupWindow()
        }

        // 下一步(新增/编辑)
        RxClick.clicks(btn_next) {
            if (selectedOrders.isEmpty()) {
                showToast("请选择至少一个订单")
            } else {
                val bundle = Bundle()
                // The list is copied into an ArrayList because the bundle only accepts that type.
                bundle.putParcelableArrayList(AddOrEditInvoiceActivity.ORDER_ID_LIST, ArrayList(selectedOrders))
                start(AddOrEditInvoiceActivity::class.java, bundle)
            }
        }

        // 全选
        rb_select_all.setOnClickListener {
            val checkBox = it as CheckBox
            updateAllOrder(checkBox.isChecked)
        }

        updateCountText()
    }

    override fun requestData() {
    }

    override fun getData(page: Int) {
        // Pages hold 15 orders. A null records list fills an empty page, and the bottom bar is
        // refreshed after every load.
        addDisposable(InvoiceRepository.getDefault()?.getInvoiceOrderList(page, 15)
            ?.subscribe({
                fillData(it.data.records ?: emptyList())
                updateBottomView()
            }, {
                showAPIError(it)
            }))
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<InvoiceOrderInfo, BaseViewHolder> = InvoiceManageAdapter(ArrayList()).apply {
        // A row tap toggles that order rather than opening it.
        setOnItemClickListener { position ->
            updateOrderState(position)
        }
    }

    // 订单选中或取消选中
    private fun updateOrderState(position: Int) {
        val orders = (adapter as? InvoiceManageAdapter)?.data ?: emptyList()
        // The flag is flipped on the order itself and only that row is redrawn. updateBottomView
        // then rebuilds the snapshot and the total.
        orders?.get(position)?.apply {
            isChecked = !isChecked
            adapter?.notifyItemChanged(position)
            updateBottomView()
        }
    }

    // 全选或全部不选
    private fun updateAllOrder(isChecked: Boolean) {
        val orders = (adapter as? InvoiceManageAdapter)?.data ?: emptyList()
        orders?.forEach { it.isChecked = isChecked }
        // Example: with 4 loaded orders and the box checked, all 4 become selected and the count
        // shows 4.
        selectedOrders = orders.filter { it.isChecked }
        adapter?.notifyDataSetChanged()
        updateCountText()
    }

    private fun updateBottomView() {
        // 更新全选按钮状态
        updateCheckboxState()
        // 更新统计
        updateCountText()
    }

    // 更新选中按钮状态
    private fun updateCheckboxState() {
        val orders = (adapter as? InvoiceManageAdapter)?.data ?: emptyList()
        selectedOrders = orders.filter { it.isChecked }
        ll_bottom.visibility = if (orders.isNotEmpty()) View.VISIBLE else View.GONE
        // The select-all box is checked only when at least one row is ticked and every loaded row
        // is ticked. So 3 of 3 checks it, 2 of 3 does not, and an empty list does not.
        rb_select_all.isChecked = selectedOrders.isNotEmpty() && selectedOrders.size == orders.size
    }

    // 显示开票单数和总金额
    private fun updateCountText() {
        // Amounts are strings. Unparseable ones count as 0, so "12.5" plus "abc" shows 12.50.
        val totalMoney = selectedOrders.map {
            it.amount.toFloatOrNull() ?: 0f
        }.sum()

        // Builds count, label, total and currency as coloured spans in that order. Each colour
        // applies to the text appended just before it.
        tvCount.text = SpanUtils().append(selectedOrders.size.toString())
            .setForegroundColor(Color.parseColor("#1683FF"))
            .append("个订单，共")
            .setForegroundColor(Color.parseColor("#333333"))
            .append(String.format("%.2f", totalMoney))
            .setForegroundColor(Color.parseColor("#FE4F2D"))
            .append("元")
            .setForegroundColor(Color.parseColor("#333333"))
            .create()
    }

    // 发票菜单
    private fun showPopupWindow() {
        // The popup is created on first use and then reused.
        if (popupWindow == null) {
            popupWindow = InvoiceMenuPopupWindow(this, object : InvoiceMenuPopupWindow.onMenuClickListener {
                override fun onClick(position: Int) {
                    // Menu position 0 opens invoice history, and any other position opens invoice
                    // head management.
                    start(if (position == 0) {
                        InvoiceHistoryActivity::class.java
                    } else {
                        InvoiceHeadManageActivity::class.java
                    })
                }
            })
        }

        popupWindow?.let {
            // The same title tap shows the popup 68dp below the top-end corner, or dismisses it if
            // it is already open.
            if (!it.isShowing) {
                it.showAtLocation(title_bar, Gravity.TOP or Gravity.END, 0, SizeUtils.dp2px(68f))
            } else {
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscriber(tag = "tag_update_invoice_success", mode = ThreadMode.MAIN)
    fun onReceivedFinishEvent(event: String) {
        finish()
    }

}
