/*
 * Routes a tap on the pay action by the pay conditions the installment repository reports for the
 * current order. With no order id or no repository nothing happens, and a failed request shows its
 * message as a toast.
 */
package com.selvivex.shigongbao.module.order

import android.view.View
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.widget.DialogFactory

internal class PayConditionClick(private val activity: OrderDetailActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        activity.orderId?.let { orderId ->
            InstallmentRepository.default
                ?.checkPayCondition(orderId)
                ?.subscribe({
                    // No account opens the sign dialog, and an account without the real-name flag
                    // opens the returned url. Missing project info opens the project form;
                    // otherwise the url opens.
                    it.data?.let { data ->
                        if (!data.account) {
                            activity.orderId?.let { orderId ->
                                DialogFactory.showUserSignDialog(activity, orderId)
                            }
                        } else {
                            if (!data.autonym) {
                                WebViewActivity.start(activity, data.url)
                            } else {
                                if (!data.project) {
                                    activity.orderId?.let { orderId ->
                                        FillProjectInfoActivity.start(activity, orderId)
                                        // Skips the url launch below; if orderId is null here, the
                                        // code falls through to it.
                                        return@subscribe
                                    }
                                }
                                WebViewActivity.start(activity, data.url)
                            }
                        }

                    }
                }, {
                    activity.showToast(it.message)
                })

        }
    }

}
