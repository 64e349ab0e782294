/*
 * Shows one construction log passed in its launch Intent, with a header section and a record list
 * stacked in one RecyclerView through a ConcatAdapter. start puts the ConstructionLogBean under
 * PARAM_DATA, and initViews reads it back, adds the header adapter before the record adapter, and
 * fills both from the bean. Tapping a phone number in the header asks for CALL_PHONE permission
 * and dials only when it is granted.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.order.adapter.ConstructionLogAdapter
import com.selvivex.shigongbao.module.order.adapter.ConstructionLogHeaderAdapter
import com.selvivex.shigongbao.module.order.model.ConstructionLogBean
import com.selvivex.shigongbao.utils.AppUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_construction_log.*

class ConstructionLogActivity : BaseDefaultActivity() {

    companion object {
        private const val PARAM_DATA = "param_data"

        fun start(context: Context, data: ConstructionLogBean) {
            val intent = Intent(context, ConstructionLogActivity::class.java)
            // The bean travels as a Parcelable extra, matching getParcelableExtra in initViews.
            intent.putExtra(PARAM_DATA, data)
            context.startActivity(intent)
        }
    }

    // Each adapter is lazy and is first created when initViews touches it.
    private val adapter by lazy {
        ConcatAdapter()
    }

    private val linearLayoutManager by lazy { LinearLayoutManager(this) }

    private val headerAdapter by lazy {
        ConstructionLogHeaderAdapter().apply {
            listener = (object : ConstructionLogHeaderAdapter.OnConstructionLogHeaderListener {
                override fun onPhoneClick(phone: String) {
                    // The permission is requested on every tap; the callback either dials the
                    // tapped number or shows a toast.
                    RxPermissions(this@ConstructionLogActivity).request(Manifest.permission.CALL_PHONE)
                        .subscribe { granted ->
                            if (granted) {
                                AppUtils.call(this@ConstructionLogActivity, phone)
                            } else {
                                showToast("请打开拨号权限")
                            }
                        }
                }
            })
        }
    }

    private val recordAdapter by lazy { ConstructionLogAdapter() }

    override fun getLayoutResID() = R.layout.activity_construction_log


    override fun initViews() {
        titleBar.setTitleBarElevation(0f)
        val data = intent.getParcelableExtra<ConstructionLogBean>(PARAM_DATA)
        // The order of addAdapter calls fixes the order on screen: header rows first, then
        // records.
        adapter.addAdapter(headerAdapter)
        adapter.addAdapter(recordAdapter)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        // If the extra is missing, both adapters stay empty.
        data?.let {
            headerAdapter.data = data
            // The header adapter gets the whole bean, while the record adapter only gets its
            // record list.
            recordAdapter.mData = data.record
        }
    }

    override fun getData() {
    }

}
