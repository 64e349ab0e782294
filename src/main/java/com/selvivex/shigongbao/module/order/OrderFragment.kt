/*
 * Shows a paged, pull-to-refresh list of the user's orders, filtered by an order status passed in
 * the fragment arguments, and handles the buttons on each row. Every list load goes through
 * requestOrderList, which reads the status filter, calls OrderRepository and hands the records to
 * the base class's fillData. Row actions either call a repository or open another screen, and a
 * successful cancel or confirm reloads the first page. EventBus subscriptions are registered in
 * initViews and removed in onDestroy, and they trigger reloads or clear the list.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshFragment
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.module.order.adapter.OrderAdapter
import com.selvivex.shigongbao.module.order.model.Order
import com.selvivex.shigongbao.module.wallet.CheckoutActivity
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.widget.DialogFactory
import com.tbruyelle.rxpermissions2.RxPermissions
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class OrderFragment : BaseRefreshFragment<Order>() {

    /**
     * 是否刷新列表
     */
    private var isRefreshOrderList: Boolean = false

    /**
     * 订单状态
     */
    private var orderStatus: Int = 0

    /**
     * Backing list handed to the adapter created in getCurrentAdapter; after that, rows are
     * managed through the adapter's data.
     */
    private val orders: MutableList<Order> = ArrayList()

    override fun initViews(view: View) {
        // This registration pairs with the unregister in onDestroy; without it the @Subscriber
        // methods below would never receive events.
        EventBus.getDefault().register(this)
        // A single child-click listener on the RecyclerView dispatches on the clicked view's id,
        // and position indexes the adapter's current data.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                baseAdapter: BaseQuickAdapter<*, *>,
                v: View?,
                position: Int
            ) {
                var orderId = ""
                when (v?.id) {
                    R.id.btnCancel -> {
                        val orderStatus = adapter?.data?.get(position)?.orderStatus!!
                        orderId = adapter?.data?.get(position)?.orderId!!
                        showCancelDialog(orderStatus, orderId)
                    }
                    R.id.btnCallService -> {
                        // The fixed service number is dialled only once CALL_PHONE is granted; a
                        // denial shows a toast asking the user to enable the permission.
                        RxPermissions(activity!!).request(Manifest.permission.CALL_PHONE)
                            .subscribe { grant ->
                                if (grant) {
                                    AppUtils.call(baseContent!!, "4000000000")
                                } else {
                                    showToast("请打开拨号权限")
                                }
                            }
                    }
                    R.id.btnBuyAgain -> {
                        val order = adapter?.data?.get(position)
                        order?.let {
                            // Reordering uses only the first goods entry of the order plus the
                            // order's city name and code.
                            OrderConfirmActivity.start(
                                requireContext(),
                                it.goods[0],
                                it.cityName,
                                it.cityCode
                            )
                        }
                    }
                    R.id.btnSign -> {
                        orderId = adapter?.data?.get(position)?.orderId!!
                        InstallmentRepository.getDefault()
                            ?.checkPayCondition(orderId)
                            ?.subscribe({
                                // Conditions are checked in order and the first unmet one decides
                                // the screen: no account opens the sign dialog, no real-name check
                                // opens the returned url, and missing project info opens the
                                // project form; when all three hold, the returned url is opened as
                                // well.
                                it.data?.let { data ->
                                    when {
                                        !data.account -> {
                                            DialogFactory.showUserSignDialog(requireActivity(), orderId)
                                        }
                                        !data.autonym -> {
                                            WebViewActivity.start(requireContext(), data.url)
                                        }
                                        !data.project -> {
                                            FillProjectInfoActivity.start(
                                                requireContext(),
                                                orderId
                                            )
                                        }
                                        else -> {
                                            WebViewActivity.start(requireContext(), data.url)
                                        }
                                    }
                                }
                            }, {
                                // A failed check only shows the error message, and the list is not
                                // reloaded.
                                showToast(it.message)
                            })
                    }
                    R.id.btnWaitConfirm -> {
                        //确认订单
                        orderId = adapter?.data?.get(position)?.orderId!!
                        cancelConfirmOrder(orderId)
                    }
                    R.id.btnPay -> {
                        // Unlike the other buttons, a missing id falls back to an empty string
                        // here instead of throwing.
                        orderId = adapter?.data?.get(position)?.orderId ?: ""
                        OrderRepository.getDefault()
                            ?.getOrderDetail(orderId, true)
                            ?.subscribe({
                                // Example: an expireTime of 5,600 with the clock at 5,000,000 ms
                                // gives 5,600 − 5,000 = 600 seconds for checkout. The goods model
                                // passed on comes from the first goods entry only.
                                it.data?.let { data ->
                                    CheckoutActivity.start(
                                        requireContext(),
                                        data.orderAmountOriginal,
                                        // seconds left until the order expires
                                        data.expireTime - System.currentTimeMillis() / 1000,
                                        orderId,
                                        data.receiverId ?: "",
                                        data.payType,
                                        data.goods[0].goodsModel
                                    )
                                }
                            }, {
                                showAPIError(activity!!, it)
                            })
                    }
                    R.id.cl_order -> {
                        val orderId = adapter?.data?.get(position)?.orderId
                        val orderStatus = adapter?.data?.get(position)?.orderStatus
                        // Both fields must be present before the detail screen opens, though only
                        // the id is passed on.
                        if (orderId != null && orderStatus != null) {
                            gotoOrderDetail(orderId)
                        }
                    }
                }
            }
        })
    }

    /**
     * Asks for confirmation first; only the first button calls confirmOrder, and the second has no
     * action attached.
     */
    fun cancelConfirmOrder(orderId: String?) {
        DialogUtil.twoButtonDialog(requireContext(), "", "确认此订单?", "确认订单", "再等等", {
            confirmOrder(orderId)
        }, null).show()
    }

    private fun confirmOrder(orderId: String?) {
        // On success the first page is reloaded so the confirmed order shows its new state; on
        // failure the API error is shown and the list is left unchanged.
        OrderRepository.getDefault()
            ?.confirmBusinessOrder(orderId!!)
            ?.subscribe({
                requestOrderList(FIRST_PAGE)
            }, {
                showAPIError(activity, it)
            })
    }

    fun gotoOrderDetail(orderId: String) {
        NewOrderDetailActivity.start(requireContext(), orderId)
    }

    fun showCancelDialog(orderStatus: Int, orderId: String) {
        // Status 2 warns that the provider is already on the way, and status 6 asks for a plain
        // confirmation. Any other status leaves the dialog body empty.
        val msg = when (orderStatus) {
            2 -> {
                "服务商正在赶来的路上，是否确认取消？"
            }
            6 -> {
                "是否确定取消本次订单？"
            }
            else -> {
                ""
            }
        }
        DialogUtil.twoButtonDialog(baseContent!!, "确认取消？", msg, "确认取消", "再等等", {
            cancel(orderId)
        }, null).show()
    }

    private fun cancel(orderId: String) {
        // After a successful cancel, the first page is reloaded so the row shows its new status.
        OrderRepository.getDefault()
            ?.cancel(orderId)
            ?.subscribe({
                requestOrderList(FIRST_PAGE)
            }, {
                showAPIError(activity, it)
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_refresh
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called by the base refresh fragment for both refresh and load-more, with the page to fetch.
     */
    override fun getData(page: Int) {
        requestOrderList(page)
    }

    private fun requestOrderList(page: Int) {
        if (AccountManager.getDefault().isLogin()) {
            // The filter is re-read on every request. Missing arguments give -1, which sends no
            // status filter, while a missing key gives 0, which is sent as a filter.
            orderStatus = arguments?.getInt(ORDER_STATUS, 0) ?: -1
            OrderRepository.getDefault()
                ?.getList(
                    page,
                    DEFAULT_LIMIT,
                    if (-1 == orderStatus) null else orderStatus
                )
                ?.subscribe({
                    currentPage = page // fillData replaces the rows for the first page and appends the others
                    fillData(it.data.records)
                }, {
                    // On failure an empty list is filled for the requested page, the same path as
                    // a successful load with no records.
                    showAPIError(activity, it)
                    currentPage = page
                    fillData(ArrayList())
                })
        } else {
            // Logged-out users get an empty list without any network call.
            fillData(ArrayList())
        }
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<Order, *> {
        return OrderAdapter(orders)
    }

    /**
     * Reloads from the first page every time the fragment starts, so the list is fresh after
     * returning from the detail or checkout screens.
     */
    override fun onStart() {
        super.onStart()
        requestOrderList(FIRST_PAGE)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshOrder")
    fun refreshOrder(orderId: String) {
        requestOrderList(FIRST_PAGE)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "orderCreated")
    fun onOrderStateChanged(any: Any) {
        isRefreshOrderList = true
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "timerTaskComplete")
    fun onSingleTaskComplete(position: Any) {
        requestOrderList(FIRST_PAGE)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "signOut")
    fun onSignOut(any: Any) {
        // Clears the visible rows on sign-out. Later loads stay empty while AccountManager reports
        // no login.
        if (adapter != null) {
            adapter?.setNewData(ArrayList())
        }
    }

    companion object {

        const val ORDER_STATUS = "orderStatus"

        /**
         * The status stored here is the value requestOrderList reads as its list filter.
         */
        fun newInstance(orderStatus: Int): OrderFragment {
            val fragment =
                OrderFragment()
            val bundle = Bundle()
            bundle.putInt(ORDER_STATUS, orderStatus)
            fragment.arguments = bundle
            return fragment
        }
    }
}
