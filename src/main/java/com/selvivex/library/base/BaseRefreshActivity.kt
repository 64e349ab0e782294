/*
 * Base screen for a paged list with pull-to-refresh and load-more. initView finds the refresh
 * layout, list and header, and lets the subclass set up through initViews. It then attaches the
 * subclass's adapter and either starts an auto refresh or shows a no-network empty view. A refresh
 * resets currentPage to FIRST_PAGE, and load-more increments it, before getData is called. The
 * subclass hands the results to fillData, which stops both spinners and then replaces the list,
 * appends to it or shows an empty view, depending on currentPage.
 */
package com.selvivex.library.base

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvivex.library.R
import com.selvivex.shigongbao.utils.NetWorkUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 带有刷新列表的界面
 */
abstract class BaseRefreshActivity<T> : BaseActivity(), OnLoadMoreListener {

    /**
     * Delay in milliseconds before the first automatic refresh starts.
     */
    private val AUTO_REFRESH_DELAY_TIME = 180

    protected val FIRST_PAGE = 1
    /**
     * The page the next fillData result belongs to; setData compares it with FIRST_PAGE to choose
     * between replacing and appending.
     */
    protected var currentPage = 1
    protected val DEFAULT_LIMIT = 15
    //布局管理
    protected var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)

    var adapter: BaseQuickAdapter<T, *>? = null
        protected set

    /**
     * 事件管理
     */
    private val compositeDisposable = CompositeDisposable()

    var smartRefreshLayout: SmartRefreshLayout? = null

    private var classicsHeader: ClassicsHeader? = null

    var recyclerView: RecyclerView? = null

    override fun initView() {
        smartRefreshLayout = findViewById(R.id.layout_refresh)
        recyclerView = findViewById(R.id.recyclerView)
        classicsHeader = findViewById(R.id.layout_refresh_header)
        // initViews runs before the adapter is requested, so the subclass can prepare anything
        // getCurrentAdapter needs.
        initViews()
        initRecyclerView()
        initRefresh()
    }

    abstract fun getCurrentAdapter(): BaseQuickAdapter<T, *>?

    abstract fun initViews()

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Pre-increment: page 1 becomes 2, and that value is both stored and requested, so setData
        // treats the result as an append.
        getData(++currentPage)
    }

    abstract fun getData(page: Int)

    override fun onDestroy() {
        super.onDestroy()
        // Disposes together every subscription registered through addDisposable, after the base
        // class has unregistered the activity.
        compositeDisposable.dispose()
    }

    open fun addDisposable(disposable: Disposable?) {
        compositeDisposable.add(disposable!!)
    }


    /**
     * 初始化recycleView
     */
    private fun initRecyclerView() {
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = initAdapter()
        recyclerView?.let { adapter?.onAttachedToRecyclerView(it) }

    }

    /**
     * 初始化列表适配器
     */
    private fun initAdapter(): BaseQuickAdapter<T, *>? {
        // The result is kept in the adapter field so that setData and initRefresh work on the same
        // instance the list shows.
        adapter = getCurrentAdapter()
        smartRefreshLayout?.setOnLoadMoreListener(this)
        return adapter
    }

    /**
     * 初始化下拉刷新的配置
     */
    private fun initRefresh() {
        classicsHeader?.setEnableLastTime(false)
        if (NetWorkUtils.isNetConnected(this)) {
            // The refresh is delayed, so the listener registered below is already in place when it
            // fires and calls getData(FIRST_PAGE).
            smartRefreshLayout?.autoRefresh(AUTO_REFRESH_DELAY_TIME)
        } else {
            adapter?.emptyView = getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net))
        }
        smartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                currentPage = FIRST_PAGE
                getData(FIRST_PAGE)
            }
        })
    }

    /**
     * 填充数据
     */
    protected fun fillData(data: List<T>?) {
        // An emptyImage of 0 makes getEmptyView fall back to ic_no_data, and an empty text keeps
        // the layout's own message.
        setData(data, 0, "")
    }

    protected fun fillData(data: List<T>?, emptyImage: Int) {
        setData(data, emptyImage, "")
    }

    /**
     * 填充数据
     */
    protected fun fillData(data: List<T>?, emptyImage: Int, text: String) {
        setData(data, emptyImage, text)
    }

    /**
     * 填充数据
     */
    protected fun fillData(data: List<T>?, text: String) {
        setData(data, R.drawable.ic_no_data, text)
    }

    /**
     * 设置数据
     */
    private fun setData(data: List<T>?, emptyImage: Int, text: String) {
        //隐藏刷新
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
        // Example: with currentPage 1, fifteen items replace the list; with currentPage 3, fifteen
        // items are appended.
        if (data != null && data.isNotEmpty()) {
            if (currentPage == FIRST_PAGE) {//刷新
                adapter?.setNewData(data)
            } else {//加载更多
                adapter?.addData(data)
            }
        } else {
            // An empty result for a later page leaves the list unchanged; only the spinners stop.
            if (currentPage == FIRST_PAGE) {
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                // The network is checked at the moment the data arrives, and the no-network view
                // takes priority over any custom or default empty view.
                if (!NetWorkUtils.isNetConnected(this)) {
                    adapter?.emptyView = getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net))
                } else {
                    // A non-null getCustomEmptyView result overrides the image and text passed to
                    // fillData.
                    adapter?.emptyView = getCustomEmptyView() ?: getEmptyView(emptyImage, text)
                }
            }
        }
    }

    open fun getCustomEmptyView(): View? {
        return null
    }

    /**
     * 获取空数据视图
     */
    protected open fun getEmptyView(emptyImage: Int, text: String): View? {
        // The list is passed as parent only for layout parameters; false keeps the inflated view
        // unattached so the adapter can place it.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_list_empty, recyclerView, false)
        val imageView = emptyView.findViewById<ImageView>(R.id.iv_list_empty)
        val textView = emptyView.findViewById<TextView>(R.id.tv_list_error)
        // Zero means no image was chosen, so the default no-data drawable is used.
        imageView?.setImageResource(if (emptyImage == 0) R.drawable.ic_no_data else emptyImage)
        if (text.isNotEmpty()) {
            textView?.text = text
        }
        return emptyView
    }

}
