/*
 * Base for list fragments that page data into a BaseQuickAdapter inside a SmartRefreshLayout.
 * After the view is created, initViews runs, the adapter comes from getCurrentAdapter, and an
 * automatic refresh starts if the network is up. Pull-to-refresh asks getData for page 1 and
 * load-more asks for the next page. The subclass answers with fillData, which stops the spinners
 * and then replaces, appends or shows an empty view depending on currentPage.
 */
package com.selvivex.library.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvivex.library.R
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.utils.NetWorkUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 带有刷新列表的Fragment, the Fragment twin of BaseRefreshActivity: the layout needs the same
 * layout_refresh, recyclerView and layout_refresh_header ids.
 */
abstract class BaseRefreshFragment<T> : Fragment(), OnLoadMoreListener {

    /**
     * Delay in milliseconds before the automatic first refresh.
     */
    private val AUTO_REFRESH_DELAY_TIME = 180

    protected val FIRST_PAGE = 1
    /**
     * Shared by onLoadMore, the refresh listener and setData; it decides whether results replace
     * the list or extend it.
     */
    protected var currentPage = 1
    protected val DEFAULT_LIMIT = 15

    var adapter: BaseQuickAdapter<T, *>? = null
        protected set

    private var smartRefreshLayout: SmartRefreshLayout? = null

    private var classicsHeader: ClassicsHeader? = null

    var recyclerView: RecyclerView? = null

    /**
     * The activity this fragment is attached to, set in onAttach.
     */
    protected var baseContent: Activity? = null

    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View)

    abstract fun getCurrentAdapter(): BaseQuickAdapter<T, *>?

    abstract fun getData(page: Int)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseContent = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id gives a null view, and the safe calls below then skip that step without
        // error.
        smartRefreshLayout = view.findViewById(R.id.layout_refresh)
        recyclerView = view.findViewById(R.id.recyclerView)
        classicsHeader = view.findViewById(R.id.layout_refresh_header)
        // Same order as BaseRefreshActivity: views, then the adapter, then the refresh that may
        // set the adapter's empty view.
        initViews(view)
        initRecyclerView()
        initRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request, so page 1 becomes 2; a failed request leaves it
        // raised.
        getData(++currentPage)
    }

    fun showToast(content: String?) {
        ToastUtils.showShortToast(baseContent, content)
    }

    private fun initRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = getCurrentAdapter()
        smartRefreshLayout?.setOnLoadMoreListener(this)
        recyclerView?.adapter = adapter
        recyclerView?.let { adapter?.onAttachedToRecyclerView(it) }
    }

    private fun initRefresh() {
        classicsHeader?.setEnableLastTime(false)
        // autoRefresh waits for the delay before refreshing, and by then the listener below is
        // attached. Without network no request is made and the no-network empty view shows
        // instead.
        if (NetWorkUtils.isNetConnected(requireContext())) {
            smartRefreshLayout?.autoRefresh(AUTO_REFRESH_DELAY_TIME)
        } else {
            adapter?.emptyView = getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net))
        }
        smartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting the page makes setData replace the list rather than append to it.
                currentPage = FIRST_PAGE
                getData(FIRST_PAGE)
            }
        })
    }

    protected fun fillData(data: List<T>?) {
        // Image 0 makes getEmptyView use ic_no_data, and empty text keeps the layout's own text.
        setData(data, 0, "")
    }

    protected fun fillData(data: List<T>?, emptyImage: Int) {
        setData(data, emptyImage, "")
    }

    protected fun fillData(data: List<T>?, emptyImage: Int, text: String) {
        setData(data, emptyImage, text)
    }

    protected fun fillData(data: List<T>?, text: String) {
        setData(data, R.drawable.ic_no_data, text)
    }

    private fun setData(data: List<T>?, emptyImage: Int, text: String) {
        // Both are finished because the same callback answers either a refresh or a load-more.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
        if (data != null && data.isNotEmpty()) {
            // Example: page 1 brings 15 items, then page 2 brings 15 more, and the list holds 30.
            if (currentPage == FIRST_PAGE) {
                adapter?.setNewData(data)
            } else {
                adapter?.addData(data)
            }
        } else if (currentPage == FIRST_PAGE) {
            // Clears the adapter's own list in place, then redraws.
            adapter?.data?.clear()
            adapter?.notifyDataSetChanged()
            // No network takes priority over the caller's image and text.
            if (!NetWorkUtils.isNetConnected(requireContext())) {
                adapter?.emptyView = getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net))
            } else {
                adapter?.emptyView = getEmptyView(emptyImage, text)
            }
        }
    }

    protected open fun getEmptyView(emptyImage: Int, text: String): View {
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_list_empty, recyclerView, false)
        // 0 stands for the default no-data image.
        emptyView.findViewById<ImageView>(R.id.iv_list_empty)?.setImageResource(if (emptyImage == 0) R.drawable.ic_no_data else emptyImage)
        if (text.isNotEmpty()) {
            emptyView.findViewById<TextView>(R.id.tv_list_error)?.text = text
        }
        return emptyView
    }
}
