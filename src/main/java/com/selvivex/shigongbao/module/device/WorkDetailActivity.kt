/*
 * Shows one work record for a device: the owner's profile, totals of working, paused and effective
 * time, and a list of detail entries. The caller passes a device id, a list of records and a
 * position through start. initViews reads the list and position, and getData then starts the owner
 * request and the detail request side by side. The owner response fills mPhoneNum, which the phone
 * button needs, and then starts the work-time request, so the time totals appear only after the
 * owner has loaded. Each subscription is handed to addDisposable.
 */
package com.selvivex.shigongbao.module.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.WorkDetailAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.DeviceOwnerInfoProtocol
import com.selvivex.shigongbao.protocol.WorkRecordDetailProtocol
import com.selvivex.shigongbao.protocol.WorkRecordListProtocol
import com.selvivex.shigongbao.protocol.WorkTimeInfoProtocol
import com.selvivex.shigongbao.utils.AppUtils

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_work_detail.*

class WorkDetailActivity : BaseDefaultActivity() {

    // Filled from the intent in initViews. getWorkInfo and getDetail read
    // mList!![mPosition].createDate, so a launch without the list extra throws there.
    private var mList: ArrayList<WorkRecordListProtocol>? = null
    private var mPosition = 0
    // Empty until the owner response arrives, and the phone button does nothing while it stays
    // empty.
    private var mPhoneNum = ""
    private var mUserId = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_work_detail
    }

    override fun initViews() {
        RxClick.clicks(ivBack, object : OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val account = AccountManager.getDefault()
        // A null account throws here. Auth state 1 enables the tag with the verified text, and any
        // other value disables it with the unverified text.
        if (account!!.getPersonalAuthState() == 1) {
            tv_tag.setEnabled(true)
            tv_tag.setText("已实名认证")
        } else {
            tv_tag.setEnabled(false)
            tv_tag.setText("未实名认证")
        }

        rvDetail.layoutManager = LinearLayoutManager(this)
        // Starts empty. getDetail casts this adapter back to WorkDetailAdapter to load rows, so it
        // must stay that type.
        rvDetail.adapter = WorkDetailAdapter(ArrayList<WorkRecordDetailProtocol.WorkRecordDetail>())

        RxClick.clicks(ivPhone, object : OnClickListener {
            override fun onClick(v: View?) {
                if (mPhoneNum.length > 0) {
                    mPhoneNum.let { AppUtils.call(this@WorkDetailActivity, it) }
                }
            }
        })

        // Position defaults to 0 when the extra is absent.
        mPosition = intent.getIntExtra(INTENT_CURRENT_POSITION, 0)
        mList = intent.getParcelableArrayListExtra(INTENT_LIST)
    }

    override fun getData() {
        getDeviceOwnerInfo()
        // getDetail relies on initViews having already filled mList and mPosition.
        getDetail()
    }

    // A missing id extra is sent as an empty string. The avatar is loaded only when headUrl is
    // non-null, and otherwise ivHead is left as it is.
    private fun getDeviceOwnerInfo() {
        val disposable = DeviceRepository.getDefault()
            ?.getDeviceOwnerInfo(intent.getStringExtra(INTENT_ID) ?: "")
            ?.subscribe(object : Consumer<BaseProtocol<DeviceOwnerInfoProtocol>> {
                override fun accept(response: BaseProtocol<DeviceOwnerInfoProtocol>) {
                    if (response.data.headUrl != null) {
                        GlideUtils.loadAvatar(this@WorkDetailActivity, response.data.headUrl, ivHead)
                    }
                    tvBusinessName.setText(response.data.realName)
                    mPhoneNum = response.data.phone
                    tvDevice.setText("(" + response.data.deviceName + ")")
                    mUserId = response.data.userId
                    // Work-time totals are requested only after the owner info succeeds, so an
                    // owner error leaves them unset.
                    getWorkInfo()
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    // Upcast so the Activity extension is used rather than the member method
                    (this@WorkDetailActivity as Activity).showAPIError(e)
                }
            })
        addDisposable(disposable)
    }

    // Queries by the createDate of the record at mPosition and the device id. The three durations
    // are milliseconds formatted by formatMsToHMS, while suspendTimes is a count shown as is.
    private fun getWorkInfo() {
        val disposable = DeviceRepository.getDefault()
            ?.getWorkInfo(mList!![mPosition].createDate, intent.getStringExtra(INTENT_ID) ?: "")
            ?.subscribe(object : Consumer<BaseProtocol<WorkTimeInfoProtocol>> {
                override fun accept(response: BaseProtocol<WorkTimeInfoProtocol>) {
                    tvWorkHour.setText(
                        TimeUtils.formatMsToHMS(
                            response.data.totalTimeLength
                        )
                    )
                    tvPauseTime.setText(response.data.suspendTimes.toString())
                    tvPauseHour.setText(
                        TimeUtils.formatMsToHMS(
                            response.data.suspendTimeLength
                        )
                    )
                    tvHours.setText(
                        TimeUtils.formatMsToHMS(
                            response.data.effectiveTimeLength
                        )
                    )
                }

            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showAPIError(e)
                }
            })
        addDisposable(disposable)
    }

    // Takes the id first and the date second, the reverse of getWorkInfo's argument order. The
    // response date replaces the header and its list becomes the adapter's rows.
    private fun getDetail() {
        val disposable = DeviceRepository.getDefault()?.workRecordDetail(
            intent.getStringExtra(INTENT_ID) ?: "",
            mList!![mPosition].createDate
        )
            ?.subscribe(object : Consumer<BaseProtocol<WorkRecordDetailProtocol>> {
                override fun accept(response: BaseProtocol<WorkRecordDetailProtocol>) {
                    tvDate.setText(response.data.createDate)
                    val adapter = rvDetail.adapter as WorkDetailAdapter
                    adapter.setListData(response.data.list)
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showAPIError(e)
                }
            })
        addDisposable(disposable)
    }

    companion object {
        private const val INTENT_ID = "intent_extra_id"
        private const val INTENT_CURRENT_POSITION = "intent_extra_current_position"
        private const val INTENT_LIST = "intent_extra_list"

        /**
         * position is expected to index into list, since the work-time and detail requests read
         * list[position].createDate.
         */
        @JvmStatic
        fun start(
            context: Context,
            id: String,
            position: Int,
            list: ArrayList<WorkRecordListProtocol>
        ) {
            val intent = Intent(context, WorkDetailActivity::class.java)
                .putExtra(INTENT_ID, id)
                .putExtra(INTENT_CURRENT_POSITION, position)
                .putParcelableArrayListExtra(INTENT_LIST, list)
            context.startActivity(intent)
        }
    }
}
