/*
 * Lets the user name a project and pick its location on a map, then saves the address through
 * AddressRepository. Tapping the address row asks for coarse location permission and then opens
 * MapActivity for a result. onActivityResult copies the picked address and coordinates into the
 * fields. Both edits to the project name and a successful pick re-check whether saving is allowed.
 * On save, the stored fields and the typed name are sent together, and the screen closes once the
 * call succeeds.
 */
package com.selvivex.shigongbao.module.address

import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseDefaultActivity() {
    // These location fields stay empty strings until a successful map pick fills them in
    // onActivityResult, and btnSave sends them exactly as they are.
    private var province = ""
    private var city = ""
    private var area = ""
    private var fullAddress = ""
    private var longitude = ""
    private var latitude = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_address
    }

    override fun getData() {
    }

    override fun initViews() {
        RxClick.clicks(tvAddress) {
            // Permission is requested on every tap; if it is denied, a toast is shown and the map
            // is not opened.
            RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe {
                    if (it) {
                        // Pick the location on the map; the result arrives in onActivityResult
                        startActivityForResult(Intent(this, MapActivity::class.java), MapActivity.REQUEST_CODE_MAP)
                    } else {
                        showToast("请允许使用定位权限")
                    }
                }
        }
        RxClick.clicks(btnSave) {
            // The subscription is registered with addDisposable. Success shows a toast and closes
            // the screen, and any error is passed to showAPIError.
            addDisposable(
                AddressRepository.getDefault()?.addAddress(
                    province,
                    city,
                    area,
                    fullAddress,
                    etProjectName.text.toString(),
                    latitude,
                    longitude
                )?.subscribe(
                    {
                        showToast("添加成功")
                        finish()
                    }, { showAPIError(it) }
                )
            )
        }
        // Only edits to the project name trigger this check; changes to the address are re-checked
        // in onActivityResult instead.
        etProjectName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                setSaveBtnStatus()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    private fun setSaveBtnStatus() {
        // Both texts must be non-empty. For example, a typed name with no picked address keeps the
        // button disabled.
        btnSave.isEnabled =
            etProjectName.text.isNotEmpty() && tvAddress.text.isNotEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick from the map request (REQUEST_CODE_MAP) with data is applied. A
        // cancelled pick keeps the previously chosen address and coordinates.
        if (resultCode == RESULT_OK && requestCode == MapActivity.REQUEST_CODE_MAP && data != null) {
            tvAddress.text = data.getStringExtra("address")
            province = data.getStringExtra("province") ?: ""
            city = data.getStringExtra("city") ?: ""
            area = data.getStringExtra("area") ?: ""
            // A missing coordinate extra falls back to 0.0, so the stored string becomes "0.0".
            longitude = data.getDoubleExtra("longitude", 0.0).toString()
            latitude = data.getDoubleExtra("latitude", 0.0).toString()
            fullAddress = data.getStringExtra("address") ?: ""
            setSaveBtnStatus()
        }
    }
}
