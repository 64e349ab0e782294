/*
 * Joins a video conference tied to an order and shows its stream inside rlLive. getData fetches
 * the conference id and password, and joinConference registers this activity as the SDK listener,
 * then joins while a global loading indicator is shown. onStreamAdded and onStreamUpdate react to
 * the stream's video-off flag: when it is off they dispose timeDisposable and show a toast,
 * otherwise they call initTimer. onStreamAdded also creates a surface, attaches it to rlLive and
 * subscribes the stream to it. onDestroy removes the listener and then exits the conference.
 */
package com.selvivex.shigongbao.module.order

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.media.EMCallSurfaceView
import com.selvivex.library.utils.NumberUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.widget.loading.GlobalLoading
import com.superrtc.sdk.VideoView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live.*

class LiveActivity : BaseDefaultActivity(), EMConferenceListener {
    /**
     * 观看时长
     */
    private var workHour = 0L

    /**
     * 单价
     */
    private var price: Double = 0.0

    /**
     * 计算模式
     */
    private var valuationMethod = 0

    /**
     * 订单金额
     */
    private var orderAmount: Double = 0.00

    /**
     * 计时
     */
    private var timeDisposable: Disposable? = null

    companion object {
        private const val INTENT_EXTRA_ORDER_ID = "intent_extra_order_id"

        @JvmStatic
        fun start(context: Context, orderId: String) {
            Intent(context, LiveActivity::class.java)
                .putExtra(INTENT_EXTRA_ORDER_ID, orderId)
                .also { context.startActivity(it) }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_live
    }

    override fun initViews() {
        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    override fun getData() {
        // A missing order id extra is sent as an empty string. The request is handed to
        // addDisposable, and errors go to showAPIError.
        addDisposable(OrderRepository.getDefault()?.getConferenceInfo(intent.getStringExtra(INTENT_EXTRA_ORDER_ID)
            ?: "")?.subscribe({
                joinConference(it.data.conferenceId, it.data.password)
            }, {
                showAPIError(it)
            }))
    }

    override fun onConferenceState(state: EMConferenceListener.ConferenceState?) {

    }

    private fun calculateMoney(time: Long): String {
        // Example: price 30 and 90 seconds give secToMin(90) = 2, then 30 * 2 / 60 = 1.0, which is
        // formatted with 2 decimals.
        return NumberUtils.formatDecimal(price * secToMin(time) / 60, 2)
    }

    // Rounds partial minutes up: 61 s gives 1 + 1 = 2 minutes, 120 s gives exactly 2, and 0 s
    // gives 0.
    private fun secToMin(second: Long): Long {
        val min = second / 60
        return if (second % 60 > 0) {
            min + 1
        } else min
    }

    override fun onMemberExited(user: EMConferenceMember?) {

    }

    override fun onStreamRemoved(stream: EMConferenceStream?) {
    }

    override fun onPassiveLeave(error: Int, message: String?) {
    }

    private fun joinConference(id: String, psw: String) {
        GlobalLoading.getInstances().show()
        // Registered before the join call so that events from the joined conference reach this
        // activity. onDestroy removes it.
        EMClient.getInstance().conferenceManager().addConferenceListener(this)
        EMClient.getInstance().conferenceManager()
            .joinConference(id, psw, object : EMValueCallBack<EMConference> {
                // Success and failure both only dismiss the loading indicator. No other state
                // changes here.
                override fun onSuccess(p0: EMConference) {
                    GlobalLoading.getInstances().dismiss()
                }

                override fun onError(p0: Int, p1: String?) {
                    GlobalLoading.getInstances().dismiss()
                }

            })
    }

    override fun onMemberJoined(user: EMConferenceMember?) {

    }

    override fun onStreamAdded(stream: EMConferenceStream?) {
        if (stream?.isVideoOff!!) {
            timeDisposable?.dispose()
            showToast("直播已暂停")
        } else {
            initTimer()
        }

        // The view work is posted to the UI thread because it creates and adds views from inside
        // an SDK callback.
        runOnUiThread {
            val mCallSurface = EMCallSurfaceView(this@LiveActivity)
            // Aspect-fill scaling with both z-order flags off keeps the surface in the normal view
            // order instead of on top of other views. The same surface is also set as the
            // manager's localSurfaceView.
            mCallSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            mCallSurface.setZOrderOnTop(false)
            mCallSurface.setZOrderMediaOverlay(false)
            EMClient.getInstance().conferenceManager().localSurfaceView = mCallSurface
            // Wrap-content and centered in rlLive. Each added stream adds a new surface, and
            // earlier surfaces are not removed here.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            rlLive.addView(mCallSurface, params)
            EMClient.getInstance().conferenceManager()
                .subscribe(stream, mCallSurface, object : EMValueCallBack<String> {
                    override fun onSuccess(value: String?) {

                    }

                    override fun onError(error: Int, errorMsg: String) {

                    }

                })
        }


    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before exiting, so callbacks from the exit do not reach this
        // destroyed activity.
        EMClient.getInstance().conferenceManager().removeConferenceListener(this)
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any?> {
            override fun onSuccess(value: Any?) {

            }

            override fun onError(error: Int, errorMsg: String) {
            }
        })
    }

    private fun initTimer() {
    }

    override fun onSpeakers(speakers: MutableList<String>?) {
    }

    override fun onReceiveInvite(confrId: String?, password: String?, extension: String?) {
    }

    override fun onStreamSetup(streamId: String?) {}

    override fun onStreamStatistics(statistics: EMStreamStatistics?) {}

    override fun onStreamUpdate(stream: EMConferenceStream?) {
        stream?.apply {
            // Mirrors the video-off handling in onStreamAdded, but without creating a new surface
            // for the stream.
            if (isVideoOff) {
                timeDisposable?.dispose()
                showToast("直播已暂停")
            } else {
                // The timer is started when there is no subscription yet or the previous one was
                // disposed, for example after a video-off update.
                if (timeDisposable == null) {
                    initTimer()
                } else {
                    if (timeDisposable!!.isDisposed) {
                        initTimer()
                    }
                }
            }
        }
    }
}
