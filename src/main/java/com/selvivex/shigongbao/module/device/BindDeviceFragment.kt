/*
 * Shows the devices associated with the user in two tabs, bound and unbound, and lets the user
 * send a new association request made of a chosen device type and a contact's mobile number, typed
 * in or picked from the phone's contacts. getData loads a page from DeviceRepository, and washData
 * splits it by associateStatus into bindData and unbindData before filling the adapter for the
 * checked tab. The radio group swaps the adapter between those two lists without a network call.
 * Item buttons open live viewing or work records, or delete or unbind an association; delete and
 * unbind reload from the first page. onActivityResult tells the contact picker and the device
 * selection screen apart by the companion request codes.
 */
package com.selvivex.shigongbao.module.device

import android.Manifest
import android.content.Intent
import android.database.Cursor
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.selvivex.library.base.BaseRefreshFragment
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.DeviceAdapter
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.module.order.WatchLiveActivity
import com.selvivex.shigongbao.protocol.DeviceProtocol
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.CommonDialogUtil
import com.selvivex.shigongbao.widget.DeleteDeviceSucPop
import com.selvivex.shigongbao.widget.UnbindPop
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class BindDeviceFragment : BaseRefreshFragment<DeviceProtocol.DeviceAssociateVOListBean>() {
    /**
     * mDeviceType and mDevice stay empty until SelectDeviceActivity returns a result, and are then
     * sent with the mobile number in bindDevice.
     */
    private var mDeviceType = ""
    private var mDevice = ""
    /**
     * Both lists build up across pages and are cleared only when getData is asked for FIRST_PAGE,
     * so switching tabs shows every item loaded so far for that tab.
     */
    private val bindData = arrayListOf<DeviceProtocol.DeviceAssociateVOListBean>()
    private val unbindData = arrayListOf<DeviceProtocol.DeviceAssociateVOListBean>()

    override fun initViews(view: View) {
        changeUIWhenFirstEnter()
        requireView().findViewById<Button>(R.id.btnBindDevice).disableIfNoInput(requireView().findViewById(R.id.etContract)
        )
        requireView().findViewById<RadioGroup>(R.id.rg_tab).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_bind -> adapter?.setNewData(bindData)
                R.id.rb_not_bind -> adapter?.setNewData(unbindData)
            }
        }
        RxClick.clicks(requireView().findViewById<TextView>(R.id.tvSelectDevice), OnClickListener {
            startActivityForResult(Intent(context, SelectDeviceActivity::class.java), REQUEST_SELECT_DEVICE)
        })
        RxClick.clicks(requireView().findViewById<ImageView>(R.id.ivSelectContracts), OnClickListener {
            // Without contacts permission an explanation dialog comes first, and the permission is
            // requested only on confirm; readContract runs only if the request is granted, and
            // cancelling does nothing.
            if (!RxPermissions(activity!!).isGranted(Manifest.permission.READ_CONTACTS)) {
                CommonDialogUtil.showDialog(requireContext(), "授权访问通讯录", "使用此功能关联相关设备前，请您授权访问通讯录选择相关联系人。", "取消", "确认", object : CommonDialogUtil.OnDialogClickListener{
                    override fun onClickPositiveButton() {
                        RxPermissions(ActivityUtils.getTopActivity()).request(Manifest.permission.READ_CONTACTS).subscribe {
                            if (it)
                                readContract()
                        }
                    }

                    override fun onClickNegativeButton() {
                    }
                })
            }else{
                readContract()
            }
        })

        RxClick.clicks(requireView().findViewById<Button>(R.id.btnBindDevice), OnClickListener {
            val devieType = (requireView().findViewById<TextView>(R.id.tvSelectDevice)).text
            // Whether a device type was chosen is judged by the label text still being the
            // placeholder, not by mDeviceType.
            if (devieType == "请选择关联设备类型") {
                showToast("请选择关联设备类型")
                return@OnClickListener
            }
            val mobile = StringUtil.getTxtString(requireView().findViewById<EditText>(R.id.etContract))
            if (mobile.isNullOrBlank()) {
                showToast("请输入设备联系人手机号")
                return@OnClickListener
            }
            // The number must have at least 11 characters and pass isMobileLegal, so a 10-digit
            // entry gets the invalid-number toast; on success the field is cleared and the list
            // reloads from the first page.
            if (mobile.length >= 11 && StringUtil.isMobileLegal(mobile)) {
                DeviceRepository.getDefault()?.bindDevice(mobile, mDeviceType, mDevice)?.subscribe(
                    Consumer {
                        requireView().findViewById<EditText>(R.id.etContract).setText("")
                        showToast("设备关联申请已发送")
                        getData(FIRST_PAGE)
                    },
                    Consumer {
                        activity.showAPIError(it)
                    }
                )
            } else {
                showToast("手机号输入不合法")
            }
        })

        // Child clicks are routed by view id, and position indexes adapter.data, which holds
        // whichever tab's list is currently shown.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                baseAdapter: BaseQuickAdapter<*, *>?,
                v: View?,
                position: Int
            ) {
                when (v?.id) {
                    R.id.iv_unbind_pop -> {
                        showUnbindPop(v, position)
                    }
                    R.id.btnWatch -> {
                        getRelevanceInfo(adapter?.data?.get(position)?.associateId!!)
                    }
                    R.id.btnDelete -> {
                        showDeleteDialog(position)
                    }
                    R.id.btnWorkRecord -> {
                        WorkRecordActivity.start(activity!!, adapter?.data?.get(position)?.associateId!!)
                    }
                }
            }

        })
    }

    private fun showUnbindPop(anchorView: View?, position: Int) {
        // The popup passes the chosen position back to showUnbindDialog; it is anchored below the
        // clicked icon and shifted 100 pixels left.
        UnbindPop(requireContext(), position, OnItemClickListener { _, itemPosition ->
            showUnbindDialog(itemPosition)
        }).showAsDropDown(anchorView, -100, 0)

    }

    private fun changeUIWhenFirstEnter() {
        // The flag defaults to true, so the first visit shows the intro group and hides ll_add; it
        // is written false right away, so later visits show ll_add, and tapping ll_add brings the
        // intro group back.
        if (SharePreferenceUtils.getBoolean(requireContext(), SP_KEY_IS_FIRST_BIND_DEVICES, true)) {
            requireView().findViewById<Group>(R.id.group_first_time).visible()
            requireView().findViewById<LinearLayout>(R.id.ll_add).gone()
        } else {
            requireView().findViewById<Group>(R.id.group_first_time).gone()
            requireView().findViewById<LinearLayout>(R.id.ll_add).visible()
        }
        SharePreferenceUtils.putBoolean(requireContext(), SP_KEY_IS_FIRST_BIND_DEVICES, false)
        requireView().findViewById<LinearLayout>(R.id.ll_add).onClick {
            requireView().findViewById<Group>(R.id.group_first_time).visible()
            requireView().findViewById<LinearLayout>(R.id.ll_add).gone()
        }
    }

    /**
     * Watching works in two steps: the backend supplies a conference id and password, and an empty
     * id means the other side is not live; otherwise the conference is checked through EMClient
     * before WatchLiveActivity opens.
     */
    private fun getRelevanceInfo(associateId: String) {
        DeviceRepository.getDefault()?.getRelevanceInfo(associateId)?.subscribe(Consumer {
            if (it.data.conferenceId.isNullOrEmpty()) {
                showToast("对方尚未开启直播！")
            } else {
                EMClient.getInstance().conferenceManager().getConferenceInfo(
                    it.data.conferenceId, it.data.password, object : EMValueCallBack<EMConference> {

                        override fun onSuccess(p0: EMConference) {
                            WatchLiveActivity.start(baseContent!!, it.data.conferenceId, it.data.password,associateId)
                        }

                        override fun onError(error: Int, errorMsg: String?) {
                            // The failure toast is wrapped in runOnUiThread so it is shown on the
                            // main thread whatever thread the callback runs on.
                            activity?.runOnUiThread {
                                showToast("对方尚未开启直播！")
                            }
                        }
                    })
            }
        }, Consumer {
            activity!!.showAPIError(it)
        })
    }

    /**
     * delete calls deleteDevice and confirms with a toast, while remove calls removeDevice and
     * shows DeleteDeviceSucPop; both then reload from the first page.
     */
    private fun delete(position: Int) {
        DeviceRepository.getDefault()?.deleteDevice(adapter?.data?.get(position)?.associateId!!)
            ?.subscribe(Consumer {
                showToast("已删除")
                getData(FIRST_PAGE)
            }, Consumer {
                activity.showAPIError(it)
            })
    }

    private fun remove(position: Int) {
        DeviceRepository.getDefault()?.removeDevice(adapter?.data?.get(position)?.associateId!!)?.subscribe(Consumer {
            DeleteDeviceSucPop(activity!!).showPopupWindow()
            getData(FIRST_PAGE)
        }, Consumer {
            activity.showAPIError(it)
        })
    }


    fun readContract() {
        // ACTION_PICK with the phone-number MIME type opens a picker of phone entries, and its
        // result comes back to onActivityResult under READ_CONTRACT.
        val readContractIntent = Intent(Intent.ACTION_PICK)
        readContractIntent.type = "vnd.android.cursor.dir/phone_v2"
        startActivityForResult(readContractIntent, READ_CONTRACT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent, as when the picker is cancelled, is ignored for both request
        // codes; resultCode is not checked.
        if (data == null) return
        if (requestCode == READ_CONTRACT) {
            val contactData = data.data
            var cursor: Cursor? = null
            if (contactData != null) {
                // The query asks for the "data1" number column and "display_name", but only column
                // 0 is read; each row overwrites the field, so the last row wins, with spaces
                // stripped and the cursor placed at the end of the text.
                cursor = activity?.contentResolver?.query(contactData, arrayOf("data1", "display_name"), null, null, null)!!
                while (cursor.moveToNext()) {
                    val phone = cursor.getString(0)
                    requireView().findViewById<EditText>(R.id.etContract).setText(phone?.replace(" ", ""))
                    requireView().findViewById<EditText>(R.id.etContract).setSelection(StringUtil.getTxtString(requireView().findViewById<EditText>(R.id.etContract)).length)
                }
                cursor.close()
            }
        } else if (requestCode == REQUEST_SELECT_DEVICE) {
            // Missing extras become empty strings, and the label then shows the device name
            // instead of the placeholder.
            mDevice = data.getStringExtra("intent_select_device") ?: ""
            mDeviceType = data.getStringExtra("intent_select_device_type") ?: ""
            requireView().findViewById<TextView>(R.id.tvSelectDevice).text = mDevice
        }

    }

    override fun getData(page: Int) {
        // A first-page request clears both lists so that a refresh replaces the data; other pages
        // are appended.
        if (page == FIRST_PAGE) {
            unbindData.clear()
            bindData.clear()
        }
        DeviceRepository.getDefault()?.getDeviceList(page)?.subscribe(
            Consumer {
                washData(it.data.deviceAssociateVOList)
            },
            Consumer {
                // On failure washData still runs with an empty list, so the checked tab is filled
                // with nothing for this page before the error is shown.
                washData(emptyList())
                activity.showAPIError(it)
            }
        )
    }

    private fun washData(deviceList: List<DeviceProtocol.DeviceAssociateVOListBean>?) {
        val tempBind = arrayListOf<DeviceProtocol.DeviceAssociateVOListBean>()
        val tempUnbinded = arrayListOf<DeviceProtocol.DeviceAssociateVOListBean>()
        // A null list is treated the same as an empty one.
        deviceList?.let {
            for (bean in it) {
                // status 3 goes to the unbound tab
                if (bean.associateStatus == 3) tempUnbinded.add(bean)
                else tempBind.add(bean)
            }

        }
        // The running lists get every item, but fillData receives only this page's items for the
        // checked tab. For example, a page with statuses 1, 3 and 2 adds two items to bindData and
        // one to unbindData, and with rb_not_bind checked fillData gets just the status-3 item.
        bindData.addAll(tempBind)
        unbindData.addAll(tempUnbinded)
        val checkedId = requireView().findViewById<RadioGroup>(R.id.rg_tab).checkedRadioButtonId
        when (checkedId) {
            R.id.rb_bind -> {
                fillData(tempBind, R.mipmap.ic_empty2, "还没有关联设备")
            }
            R.id.rb_not_bind -> {
                fillData(tempUnbinded, R.mipmap.ic_empty2, "还没有关联设备")

            }
        }


    }

    override fun getCurrentAdapter(): BaseQuickAdapter<DeviceProtocol.DeviceAssociateVOListBean, BaseViewHolder> {
        // The adapter starts empty and gets its data only through fillData and setNewData.
        return DeviceAdapter(arrayListOf())
    }

    override fun getLayoutId() = R.layout.fragment_device


    private fun showUnbindDialog(position: Int) {
        // Confirming unbinds the association at the position chosen in UnbindPop; cancelling
        // leaves it untouched.
        CommonDialogUtil.showDialog(requireActivity(), "是否解除设备联机关系？", "点击确认后，您将对施工设备失去在线监管功能。", "取消", "确定", object : CommonDialogUtil.OnDialogClickListener {
            override fun onClickPositiveButton() {
                remove(position)
            }

            override fun onClickNegativeButton() {

            }

        })
    }

    private fun showDeleteDialog(position: Int) {
        // Confirming deletes the association at the clicked position; cancelling does nothing.
        CommonDialogUtil.showDialog(activity!!, "是否删除设备联机记录？", "点击确认后，设备信息与施工记录将会清除，删除后只能重新关联设备进行施工监控", "取消", "确认", object : CommonDialogUtil.OnDialogClickListener {
            override fun onClickPositiveButton() {
                delete(position)
            }

            override fun onClickNegativeButton() {

            }
        })
    }

    /**
     * Request codes 1 and 2 separate the contact picker from device selection in onActivityResult,
     * and the preference key records whether the first-visit layout has been shown.
     */
    companion object {
        const val READ_CONTRACT = 1
        const val SP_KEY_IS_FIRST_BIND_DEVICES = "SP_KEY_IS_FIRST_BIND_DEVICES"
        const val REQUEST_SELECT_DEVICE = 2
    }
}
