/*
 * Looks up the conference named in a server response. If the lookup succeeds, it opens the live
 * screen for the current order; if not, it tells the user the stream has not started.
 */
package com.selvivex.shigongbao.module.order

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ConferenceInfoProtocol
import io.reactivex.functions.Consumer

internal class LiveConferenceConsumer(
    private val activity: OrderDetailActivity
) : Consumer<BaseProtocol<ConferenceInfoProtocol>> {

    override fun accept(t: BaseProtocol<ConferenceInfoProtocol>) {
        // The conference id and password come from the response payload, and the lookup result
        // comes back through the callback rather than as a return value.
        EMClient.getInstance().conferenceManager().getConferenceInfo(t.data.conferenceId, t.data.password, object :
            EMValueCallBack<EMConference> {

            override fun onSuccess(p0: EMConference) {
                activity.orderId?.let {
                    LiveActivity.start(activity, it)
                }
            }

            override fun onError(p0: Int, p1: String?) {
                activity.runOnUiThread{
                    activity.showToast("对方尚未开启直播！");
                }
            }

        })
    }

}
