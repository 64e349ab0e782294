/*
 * Shows the company authentication result screen, which loads no data and whose single finish
 * button closes the activity through RxClick.
 */
package com.selvivex.shigongbao.module.auth

import android.widget.Button
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity

class CompanyAuthResultActivity : BaseDefaultActivity() {

    override fun getLayoutResID() = R.layout.activity_company_auth_result


    override fun getData() {
    }

    override fun initViews() {

        RxClick.clicks(findViewById<Button>(R.id.btnCompanyAuthFinish), OnClickListener {
            finishActivity()
        })
    }
}
