/*
 * Lets the user edit one saved project address: rename it, pick a new location on a map, or delete
 * it. The address object arrives as an intent extra and is shared state: initViews fills the
 * screen from it, onActivityResult overwrites its location fields with what MapActivity returns,
 * and uploadResult sends those fields plus the current name text to
 * AddressRepository.changeAddress. The map opens only after coarse location permission is granted.
 * Saving and deleting both show a toast and finish the activity on success, and send failures to
 * showAPIError.
 */
package com.selvivex.shigongbao.module.address

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.utils.DialogUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class EditAddressActivity : BaseDefaultActivity() {

    companion object {
        /**
         * Extra key that start writes and initViews reads back with getSerializableExtra.
         */
        const val INTENT_ADDRESS = "intent_extra_address"

        /**
         * JvmStatic lets Java callers use EditAddressActivity.start directly instead of going
         * through Companion.
         */
        @JvmStatic
        fun start(context: Context, address: EaseCommonAddressProtocol) {
            val intent = Intent(context, EditAddressActivity::class.java)
                    .putExtra(INTENT_ADDRESS, address)
            context.startActivity(intent)
        }
    }

    /**
     * Built on the first delete request and reused for later ones.
     */
    private var deleteDialog: Dialog? = null
    /**
     * The address being edited; onActivityResult changes its location fields before uploadResult
     * or the delete confirmation reads them.
     */
    var commonAddressProtocol: EaseCommonAddressProtocol? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_edit_address
    }

    override fun initViews() {
        commonAddressProtocol = intent.getSerializableExtra(INTENT_ADDRESS) as EaseCommonAddressProtocol
        val etProjectName = findViewById<EditText>(R.id.etProjectName)
        etProjectName.setText(commonAddressProtocol?.projectName)
        val tvAddress = findViewById<TextView>(R.id.tvAddress)
        tvAddress.text = commonAddressProtocol?.fullAddress
        RxClick.clicks(findViewById<Button>(R.id.btnSave), object : OnClickListener {
            override fun onClick(view: View?) {
                uploadResult()
            }
        })
        // The title bar's right-hand action opens the delete confirmation instead of saving.
        findViewById<TitleBar>(R.id.titleBar)
                .findViewById<TextView>(R.id.tv_page_right_opt)
                .setOnClickListener {
                    showDeleteDialog()
                }
        RxClick.clicks(findViewById<TextView>(R.id.tvAddress), object : OnClickListener {
            override fun onClick(view: View?) {
                // The map opens only when the permission is granted; its result comes back through
                // onActivityResult under REQUEST_CODE_MAP.
                RxPermissions(this@EditAddressActivity)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean) {
                                if (aBoolean) {
                                    val intent = Intent(this@EditAddressActivity, MapActivity::class.java)
                                    startActivityForResult(intent, MapActivity.REQUEST_CODE_MAP)
                                } else {
                                    showToast("请允许使用定位权限")
                                }
                            }

                        })
            }

        })
        // Save stays enabled only while the name field has text: deleting the last character of
        // "A" disables it, and typing again re-enables it.
        findViewById<EditText>(R.id.etProjectName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.btnSave).isEnabled = findViewById<EditText>(R.id.etProjectName).text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Nothing to load, because all data comes from the intent extra.
     */
    override fun getData() {
    }

    /**
     * Location fields are sent as currently held in commonAddressProtocol, so they are the
     * original values unless a map pick replaced them. Only the name comes from the edit field.
     */
    private fun uploadResult() {
        addDisposable(AddressRepository.getDefault()?.changeAddress(
                commonAddressProtocol?.projectId,
                commonAddressProtocol?.province,
                commonAddressProtocol?.city,
                commonAddressProtocol?.area,
                commonAddressProtocol?.fullAddress,
                findViewById<EditText>(R.id.etProjectName).text.toString(),
                commonAddressProtocol?.latitude,
                commonAddressProtocol?.longitude
        )?.subscribe(Consumer {
            showToast("修改成功")
            finish()
        }, Consumer { showAPIError(it) }))
    }

    /**
     * Because the dialog is reused, its confirm listener reads projectId when clicked, not when
     * the dialog was built.
     */
    private fun showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = DialogUtil.twoButtonDialog(this, "提示", "确认删除？",
                    "取消", "确认", null, object : OnClickListener {
                override fun onClick(view: View?) {
                    // The subscription is registered with addDisposable, so it is handled together
                    // with this activity's other requests.
                    addDisposable(AddressRepository.getDefault()?.deleteAddress(commonAddressProtocol?.projectId!!)
                            ?.subscribe(Consumer {
                                showToast("删除成功")
                                finish()
                            }, Consumer { showAPIError(it) }))
                }

            })
        }
        deleteDialog?.show()
    }

    /**
     * Runs only when MapActivity returns RESULT_OK with data; any other result leaves the address
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && requestCode == MapActivity.REQUEST_CODE_MAP && resultCode == Activity.RESULT_OK) {
            val tvAddress = findViewById<TextView>(R.id.tvAddress)
            tvAddress.setText(data.getStringExtra("address"))
            // A missing province, city or area becomes "" rather than null.
            commonAddressProtocol?.province = data.getStringExtra("province") ?: ""
            commonAddressProtocol?.city = data.getStringExtra("city") ?: ""
            commonAddressProtocol?.area = data.getStringExtra("area") ?: ""
            // Coordinates are kept as strings. For example, 121.47 becomes "121.47", and a missing
            // value defaults to 0.0 and so becomes "0.0".
            commonAddressProtocol?.longitude = data.getDoubleExtra("longitude", 0.0).toString()
            commonAddressProtocol?.latitude = data.getDoubleExtra("latitude", 0.0).toString()
            // The label and fullAddress both come from the same "address" extra, so what the user
            // sees matches what gets saved.
            commonAddressProtocol?.fullAddress = data.getStringExtra("address") ?: ""
        }
    }
}
