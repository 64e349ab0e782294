/*
 * Wallet screen showing the balance, with entries for recharge, transaction details, withdrawal
 * and, through the title bar's right text, bank cards. Each onResume refetches the balance and the
 * default bank card from WalletRepository. Those callbacks set balance, defaultBankId and
 * isBindBankCard, which the withdraw click reads. A withdrawal passes three gates in order: the
 * time window on API 26+, a non-zero balance, then a bound card. Only then does WithDrawActivity
 * start with the card id.
 */
package com.selvivex.shigongbao.module.wallet

import android.os.Build

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.widget.DialogFactory

import kotlinx.android.synthetic.main.activity_wallet.*

import java.time.LocalTime

//钱包(充值，交易明细，银行卡)
open class WalletActivity : BaseDefaultActivity() {

    /**
     * Stays 0.0 until getBalance succeeds, so a withdraw tap before the first response is refused
     * as insufficient.
     */
    private var balance = 0.0
    private var isBindBankCard = false
    /**
     * Empty means no default card is known; isBindBankCard is derived from this value.
     */
    private var defaultBankId = ""
    override fun initViews() {
        RxClick.clicks(btnRecharge, OnClickListener {
            start(RechargeActivity::class.java)
        })

        RxClick.clicks(layoutWalletDetail, OnClickListener{
            start(WalletDetailActivity::class.java)
        })

        RxClick.clicks(btnWithDraw, OnClickListener {
            // LocalTime needs API 26, so on older devices the window check is skipped and
            // withdrawal has no time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val openTime = LocalTime.of(14, 0, 0)
                val closeTime = LocalTime.of(20, 0, 0)
                val currentTime = LocalTime.now()
                // isBefore and isAfter are strict, so exactly 14:00:00 and 20:00:00 are both
                // allowed, while 20:00:01 is after closeTime and is refused.
                val dateBeforeTimeRange = currentTime.isBefore(openTime)
                val dateAfterTimeRange = currentTime.isAfter(closeTime)
                if (dateBeforeTimeRange || dateAfterTimeRange) {
                    showToastLong("请在14:00-20:00提现!")
                    return@OnClickListener
                }
            }


            // Exact comparison, so only a balance of exactly zero stops here.
            if (balance == 0.0) {
                showToast("当前可提现金额不足")
                return@OnClickListener
            }

            if (!isBindBankCard) {
                DialogFactory.noticeBindBank(this)
                return@OnClickListener
            }

            WithDrawActivity.start(this, defaultBankId)

        })

        titleBar.setRightTextColor(resources.getColor(R.color.cor_1683FF))

        titleBar.setOnRightTxtClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                start(BankCardActivity::class.java)
            }
        })
    }

    override fun getData() {}

    private fun getDefaultBankCard() {
        WalletRepository.getDefault()?.defaultBank?.subscribe({
            defaultBankId = it?.data?.bankCardId.orEmpty()
            // A blank id, such as the empty string from a null response, counts as no card bound.
            isBindBankCard = defaultBankId.isBlank().not()
        }, {
            showAPIError(this, it)
        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_wallet
    }

    override fun onResume() {
        super.onResume()
        getBalance()
        getDefaultBankCard()
    }

    private fun getBalance() {
        WalletRepository.getDefault()?.walletBalance?.subscribe({
            // A null data leaves the previous balance and its displayed text unchanged.
            if (it.data != null) {
                balance = it.data
                tvBalance.text = NumberUtils.formatDecimal(balance, 2)
            }
        }, {
            showAPIError(this, it)
        })
    }

}
