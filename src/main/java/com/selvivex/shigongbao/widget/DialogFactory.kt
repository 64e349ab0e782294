/*
 * Shows the app's two-button prompts. Each one is a static call on the companion object that needs
 * only the current Activity. Every prompt is built through DialogUtil.twoButtonDialog with a
 * title, message, cancel label and confirm label, gets no cancel listener, and is shown at once.
 * The confirm listener is the only behaviour each prompt adds: it starts the screen for the
 * missing step and passes on any argument the caller gave.
 */
package com.selvivex.shigongbao.widget

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.shigongbao.module.auth.WalletAuthActivity
import com.selvivex.shigongbao.module.installment.IdentityInfoActivity
import com.selvivex.shigongbao.module.wallet.BindBankCardActivity
import com.selvivex.shigongbao.module.wallet.SignActivity
import com.selvivex.shigongbao.utils.DialogUtil

class DialogFactory {
    companion object{
        /**
         * 询问用户开通钱包
         */
        fun noticeOpenWallet(activity: Activity,isOpened:Boolean) {
            DialogUtil.twoButtonDialog(activity,
                "提示",
                "您尚未开通钱包账户，为保证正常收到服务款，请先开通钱包账户。",
                "取消",
                "去开通",
                null,
                onConfirmListener = object : OnClickListener {
                    override fun onClick(view: View) {
                        // isOpened is forwarded unchanged under the key
                        // intent_extra_is_open_wallet, so WalletAuthActivity receives the caller's
                        // flag rather than a value decided here.
                        val bundle = Bundle()
                        bundle.putBoolean("intent_extra_is_open_wallet", isOpened)
                        ActivityUtils.startActivity(
                            activity,
                            WalletAuthActivity::class.java,
                            bundle
                        )
                    }

                }
            )
                .show()
        }

        //提示绑定银行卡
        fun noticeBindBank(activity: Activity) {
            DialogUtil.twoButtonDialog(activity,
                "绑定银行卡提示",
                "您当前尚未添加提现银行卡，请先添加银行卡再进行结算提现",
                "取消",
                "立即绑卡",
                onCancelListener = null,
                object : OnClickListener {
                    override fun onClick(view: View) {
                        // No extras are passed, so the bank-card screen starts the same way
                        // whatever triggered the prompt.
                        ActivityUtils.startActivity(activity, BindBankCardActivity::class.java)
                    }

                })
                .show()
        }

        /**
         * 提示签约电子钱包
         */
        fun showNotSign(activity: Activity) {
            DialogUtil.twoButtonDialog(activity,
                "提示",
                "您尚未签约电子钱包，是否现在去签约？",
                "取消",
                "去签约",
                onCancelListener = null,
                onConfirmListener = object : OnClickListener {
                    override fun onClick(view: View) {
                        // SignActivity also starts without extras, and cancelling only closes the
                        // prompt because no cancel listener is given.
                        ActivityUtils.startActivity(activity, SignActivity::class.java)
                    }

                })
                .show()
        }

        /**
         * This prompt asks for real-name verification. Confirming passes orderId unchanged to
         * IdentityInfoActivity.start instead of building a Bundle here.
         */
        fun showUserSignDialog(activity: Activity,orderId:String) {
            DialogUtil.twoButtonDialog(activity,
                "提示",
                "请先进行实名认证",
                "取消",
                "确认",
                onCancelListener = null,
                onConfirmListener = object : OnClickListener {
                    override fun onClick(view: View) {
                        IdentityInfoActivity.start(activity,orderId)
                    }
                }
            )
                .show()
        }
    }
}
