/*
 * Lists the saved addresses and reloads them from AddressRepository each time the screen starts,
 * so the list is fresh after returning from AddAddressActivity. Before the list goes to the
 * adapter, each item is tagged with a role based on its position. An add button is attached as a
 * list footer only while fewer than five addresses exist, and hasFootView tracks whether it is
 * attached. The empty view is handed to the adapter, and its own button, like the footer, opens
 * AddAddressActivity.
 */
package com.selvivex.shigongbao.module.address

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.AddressManagerAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.utils.onClick
import kotlinx.android.synthetic.main.activity_address_manager.*
import kotlinx.android.synthetic.main.item_add_address_btn.view.*
import kotlinx.android.synthetic.main.layout_address_list_empty.view.*

class AddressManagerActivity : BaseDefaultActivity() {
    // Inflated once and reused across reloads, so the same footView instance is the one added and
    // removed.
    private val footView: View by lazy {
        View.inflate(this, R.layout.item_add_address_btn, null)
    }
    private val emptyView: View by lazy {
        View.inflate(this, R.layout.layout_address_list_empty, null)
            .apply {
                // Match-parent params let the empty view fill the RecyclerView instead of wrapping
                // its content.
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
    }
    // Mirrors whether footView is currently attached, so it is never added twice or removed when
    // absent.
    private var hasFootView = false
    override fun getLayoutResID(): Int {
        return R.layout.activity_address_manager
    }

    override fun getData() {
    }

    override fun initViews() {
        footView.btn_add_address.onClick {
            ActivityUtils.startActivity(this@AddressManagerActivity, AddAddressActivity::class.java)
        }
        emptyView.btn_add_address2.onClick {
            ActivityUtils.startActivity(this@AddressManagerActivity, AddAddressActivity::class.java)
        }
        rvAddress.layoutManager = LinearLayoutManager(this)
        rvAddress.adapter = AddressManagerAdapter(emptyView, arrayListOf())
    }

    // Loading here rather than in getData refreshes the list each time the screen comes back to
    // the foreground.
    override fun onStart() {
        super.onStart()

        addDisposable(
            AddressRepository.getDefault()
                ?.getAddressList()
                ?.subscribe(
                    {
                        if (it.data != null) {
                            (rvAddress.adapter as AddressManagerAdapter).run {
                                it.data?.forEachIndexed { index, easeCommonAddressProtocol ->
                                    when {
                                        it.data!!.size == 1 -> {
                                            easeCommonAddressProtocol.setIsSingle()
                                        }
                                        index == 0 -> {
                                            easeCommonAddressProtocol.setIsHeader()
                                        }
                                        index == it.data!!.size - 1 -> {
                                            easeCommonAddressProtocol.setIsFooter()
                                        }
                                        else -> {
                                            easeCommonAddressProtocol.setIsBody()
                                        }
                                    }
                                }
                                // Roles are set before setNewData so that the adapter receives
                                // already-tagged items.
                                setNewData(it.data)
                            }

                            // The add button is only offered while fewer than 5 addresses exist
                            if (it.data!!.size < 5) {
                                // For example, with 4 addresses the footer is added if absent;
                                // with 5 it is removed if present.
                                if (!hasFootView)
                                    (rvAddress.adapter as AddressManagerAdapter).addFooterView(
                                        footView
                                    )
                                hasFootView = true
                            } else {
                                if (hasFootView)
                                    (rvAddress.adapter as AddressManagerAdapter).removeFooterView(
                                        footView
                                    )
                                hasFootView = false
                            }
                        } else {
                            (rvAddress.adapter as AddressManagerAdapter).setNewData(emptyList())

                            if (hasFootView)
                                (rvAddress.adapter as AddressManagerAdapter).removeFooterView(
                                    footView
                                )
                            hasFootView = false
                        }
                    }, { showAPIError(it) })
        )
    }
}
