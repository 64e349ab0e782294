/*
 * Shows the order list as tabs, with one OrderFragment per title, paged in a ViewPager tied to a
 * TabLayout. Each page is created with the status number that convert gives for its title.
 * initViews builds the pages, hands them with the titles to the adapter, and only then links the
 * tabs to the pager. getData does nothing here. An event tagged orderCreated, handled on the main
 * thread, switches back to the first tab.
 */
package com.selvivex.shigongbao.module.order

import android.view.View
import androidx.fragment.app.Fragment
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.module.message.MessageActivity
import com.selvivex.shigongbao.module.order.adapter.OrderTabAdapter
import com.selvivex.shigongbao.utils.ChatUtils
import kotlinx.android.synthetic.main.fragment_order_tab.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * @描述 订单列表
 */
class OrderTabFragment : BaseDefaultFragment() {

    private lateinit var adapter: OrderTabAdapter
    val titles = mutableListOf<String>("全部", "匹配中", "待支付", "调度中", "进行中", "已完成")
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutResID(): Int = R.layout.fragment_order_tab

    override fun initViews(view: View) {

        // The limit equals the page count, so all six pages stay alive and are not rebuilt when
        // switching tabs.
        vpOrderList.offscreenPageLimit = titles.size
        adapter = OrderTabAdapter(childFragmentManager)
        for (title in titles) {
            // Pages are added in titles order, so tab i shows the status for titles[i]; for
            // example, 待支付 at index 2 gets 6.
            fragments.add(OrderFragment.newInstance(convert(title)))
        }
        adapter.setData(fragments, titles)
        vpOrderList.adapter = adapter
        tbOrderType.setupWithViewPager(vpOrderList)
        titleBar.setTitleBarElevation(0f)
        titleBar.hideOrShowBackButton(false)
        titleBar.setOnRightImageViewClickListener {
            ChatUtils.getInstance().requestPermission {
                if (it) {
                    start(MessageActivity::class.java)
                } else {
                    showToast("请允许使用相关权限")
                }
            }
        }
    }

    override fun getData() {
    }

    // 标签标题转换为订单状态
    private fun convert(title: String): Int {
        // 全部 gives -1, and any unknown title falls back to 6, the same as 待支付.
        return when (title) {
            "全部" -> -1
            "匹配中" -> 1
            "调度中" -> 2
            "进行中" -> 3
            "已完成" -> 4
            "待支付" -> 6
            else -> 6
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "orderCreated")
    fun onOrderCreated(event:Any){
        try {
            // Index 0 is 全部, so a new order is shown in the full list; any exception is only
            // printed.
            tbOrderType.getTabAt(0)?.select()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

}
