/*
 * Shows one device's owner header (avatar, name, phone, device name, formatted total time) above a
 * refreshable list of its construction records, both fetched with the device id from the intent.
 * requestData loads the header through getDeviceOwnerInfo, while getData loads the whole record
 * list and keeps it in mList. Tapping a record passes that list and the tapped position to
 * WorkDetailActivity. Tapping the phone starts a call once a number has arrived.
 */
package com.selvivex.shigongbao.module.device

import android.content.Context
import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.WorkRecordAdapter
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.protocol.WorkRecordListProtocol
import com.selvivex.shigongbao.utils.AppUtils
import kotlinx.android.synthetic.main.activity_work_record.*

/**
 * 施工记录
 */
class WorkRecordActivity : BaseRefreshActivity<WorkRecordListProtocol>() {

    // Stays empty until the owner info response arrives, so tapping the phone before then does
    // nothing.
    private var mPhoneNum = ""

    // Set by each successful getData; handed whole, with the tapped position, to the detail
    // screen.
    private var mList: ArrayList<WorkRecordListProtocol>?= null

    companion object {
        private const val INTENT_ID = "intent_extra_id"

        @JvmStatic
        fun start(
            context: Context, id: String
        ) {
            // The device id put here is read back by both requests, which fall back to an empty
            // string if it is missing.
            val intent = Intent(context, WorkRecordActivity::class.java)
                .putExtra(INTENT_ID, id)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        val accountManager = AccountManager.getDefault()
        // Only state 1 gives the enabled tag with the verified text; any other value disables it
        // and shows the unverified text.
        if (accountManager.personalAuthState == 1) {
            tv_tag.isEnabled = true
            tv_tag.text = "已实名认证"
        } else {
            tv_tag.isEnabled = false
            tv_tag.text = "未实名认证"
        }
        // Load more is off because getData ignores the page and fetches the full list in one
        // request.
        smartRefreshLayout?.setEnableLoadMore(false)
        RxClick.clicks(tvPhone) {
            if (mPhoneNum.isNotEmpty()) AppUtils.call(this, mPhoneNum)
        }

        RxClick.clicks(ivBack) {
            finish()
        }

        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {

            override fun SimpleOnItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View?,
                position: Int
            ) {
                when (view?.id) {
                    // Only a click on the item's cl_item view opens the detail screen.
                    R.id.cl_item ->{
                        //施工记录列表点击事件
                        WorkDetailActivity.start(this@WorkRecordActivity,intent.getStringExtra(INTENT_ID)?: "",
                            position,mList!!)
                    }
                }
            }
        })

        tv_tag.isEnabled = AccountManager.getDefault().personalAuthState == 1
    }

    // page is unused: every call replaces mList and the adapter contents with the full list.
    override fun getData(page: Int) {
        //获取施工记录
        val disposable = DeviceRepository.getDefault()?.workRecordList(intent.getStringExtra(INTENT_ID)?:"")?.subscribe({
            mList = it.data as ArrayList<WorkRecordListProtocol>
            fillData(it.data, R.mipmap.ic_empty4, "暂无施工记录")
        },{
            // On failure an empty list is filled so the empty image and message show; mList keeps
            // its earlier value.
            fillData(arrayListOf(), R.mipmap.ic_empty4, "暂无施工记录")
            showAPIError(this, it)
        })
        addDisposable(disposable)
    }

    /**
     *  获取设备的厂商信息
     */
    private fun getDeviceOwnerInfo() {
        val disposable =
            DeviceRepository.getDefault()?.getDeviceOwnerInfo(intent.getStringExtra(INTENT_ID)?:"")
                ?.subscribe({
                    // The avatar loads only when headUrl is non-null; the other fields are
                    // assigned directly.
                    it.data.headUrl?.let { headUrl ->
                        GlideUtils.loadAvatar(this, headUrl, ivHead)
                    }
                    tvBusinessName.text = it.data.realName
                    mPhoneNum = it.data.phone
                    tvDevice.text = it.data.deviceName
                    tvTime.text = TimeUtils.formatMsToHMS(it.data.effectiveTotalTimeLength)
                }, {
                    showAPIError(this, it)
                })
        addDisposable(disposable)
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<WorkRecordListProtocol, BaseViewHolder> {
        // Starts empty; rows arrive through fillData.
        return WorkRecordAdapter(arrayListOf())
    }

    override fun requestData() {
        // Loads only the header; the record list comes through getData.
        getDeviceOwnerInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_record
    }

}
