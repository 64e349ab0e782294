/*
 * Shows a live conference stream for a work order and counts up the time worked while the video is
 * on. The start method passes the conference id, password and associate id as extras; getData
 * reads them, fetches the starting work time, and joins the conference only after that arrives.
 * Conference events then drive the view: each added stream gets its own surface view, and the
 * video-off flag on added or updated streams stops or restarts the timer. A passive leave or
 * onDestroy removes the listener and exits the conference.
 */
package com.selvivex.shigongbao.module.order

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.media.EMCallSurfaceView
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.widget.loading.GlobalLoading
import com.superrtc.sdk.VideoView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Describe 看直播
 */
class WatchLiveActivity : BaseDefaultActivity(), EMConferenceListener {

    /**
     * Seconds already worked. It is set from the repository before joining, then overwritten by
     * every timer tick, so a paused and restarted timer resumes from the last shown value.
     */
    private var workHour: Long = 0

    companion object {
        private const val CONFERENCE_ID = "conferenceId"
        private const val PASSWORD = "password"
        private const val ASSOCIATE_ID = "associateId"

        @JvmStatic
        fun start(context: Context, conferenceId: String, password: String, associateId: String) {
            val intent = Intent(context, WatchLiveActivity::class.java)
                .putExtra(CONFERENCE_ID, conferenceId)
                .putExtra(PASSWORD, password)
                .putExtra(ASSOCIATE_ID, associateId)
            context.startActivity(intent)
        }
    }

    private var timeDisposable: Disposable? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_watch_live
    }

    override fun initViews() {
        // Keeps the display awake for the whole time the stream is watched.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun getData() {
        // A missing extra becomes an empty string, so the requests below still run rather than
        // failing on null.
        val conferenceId = intent.getStringExtra(CONFERENCE_ID) ?: ""
        val password = intent.getStringExtra(PASSWORD) ?: ""
        val associateId = intent.getStringExtra(ASSOCIATE_ID) ?: ""
        // Joining waits for the work time so the timer has its start value. If the repository
        // default is null or the response data is null, no conference is joined and nothing is
        // shown.
        val disposable = DeviceRepository.default
            ?.getWorkTime(associateId, conferenceId)
            ?.subscribe(Consumer {
                it.data?.let { time ->
                    workHour = time
                    joinConference(conferenceId, password)
                }
            }, Consumer {
                showAPIError(it)
            })
        // Ties the request to the activity's disposables, so it is cancelled together with them.
        addDisposable(disposable)
    }

    private fun initTimer() {
        // Counts up once per second starting at workHour with no initial delay, e.g. workHour 120
        // shows 120 at once, then 121, 122. Each tick is written back, so a restarted timer
        // continues from the last shown value. A timer still running is dropped first, so only one
        // counts and a pause stops it.
        timeDisposable?.dispose()
        timeDisposable = Observable.intervalRange(workHour, Int.MAX_VALUE.toLong(), 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                workHour = it
                findViewById<TextView>(R.id.tvHasWorkTime).text = TimeUtils.formatHMToTime(workHour)
            })
        addDisposable(timeDisposable)
    }

    /**
     * 加入会议
     */
    private fun joinConference(conferenceId: String, password: String) {
        GlobalLoading.getInstances().show()
        // The listener is registered before the join call and is removed again in onPassiveLeave
        // and onDestroy.
        EMClient.getInstance().conferenceManager().addConferenceListener(this)
        EMClient.getInstance().conferenceManager().joinConference(
            conferenceId, password, object : EMValueCallBack<EMConference> {
                override fun onSuccess(value: EMConference?) {
                    GlobalLoading.getInstances().dismiss()
                }

                override fun onError(error: Int, errorMsg: String?) {
                    GlobalLoading.getInstances().dismiss()
                    // The toast and the delayed finish are run on the UI thread. The 800 ms delay
                    // keeps the toast visible briefly before the screen closes.
                    runOnUiThread {
                        showToast("直播异常，请联系设备方")
                        // The callback returns false, and the posted runnable still runs, because
                        // a Handler runs a posted Runnable directly and does not pass it to the
                        // callback.
                        WeakRefHandler(Handler.Callback {
                            return@Callback false
                        }).postDelayed({
                            finish()
                        }, 800)
                    }
                }
            }
        )
    }

    override fun onSpeakers(speakers: MutableList<String>?) {

    }

    override fun onReceiveInvite(confId: String?, password: String?, ext: String?) {

    }

    override fun onMemberJoined(member: EMConferenceMember?) {

    }

    override fun onMemberExited(member: EMConferenceMember?) {

    }

    override fun onStreamAdded(stream: EMConferenceStream?) {
        // A stream that arrives with video off stops any running timer. Otherwise initTimer starts
        // counting from workHour.
        if (stream?.isVideoOff!!) {
            timeDisposable?.dispose()
            showToast("直播已暂停")
        } else {
            initTimer()
        }
        // Building and attaching the view is done on the UI thread.
        runOnUiThread {
            val surfaceView = EMCallSurfaceView(this@WatchLiveActivity)
            surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)
            surfaceView.setZOrderOnTop(false)
            surfaceView.setZOrderMediaOverlay(false)
            //设置conferenceView本地视频的回显
            EMClient.getInstance().conferenceManager().setLocalSurfaceView(surfaceView)
            // Every added stream adds another centered view to rlLive, so several streams stack on
            // top of each other in the same frame.
            val layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
            findViewById<FrameLayout>(R.id.rlLive).addView(surfaceView, layoutParams)
            //订阅视频流。
            EMClient.getInstance().conferenceManager().subscribe(stream, surfaceView,
                object : EMValueCallBack<String> {
                    override fun onSuccess(value: String?) {
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                    }
                })
        }
    }

    override fun onStreamRemoved(stream: EMConferenceStream?) {

    }

    override fun onStreamUpdate(stream: EMConferenceStream?) {
        // Updates with a null stream are ignored.
        if (stream != null) {
            if (stream.isVideoOff) {
                timeDisposable?.dispose()
                showToast("直播已暂停")
            } else {
                // The timer restarts only when none exists or the last one was disposed, so an
                // update while it is already running does not restart it. For example, if video
                // goes off at 300 and comes back, counting continues from 300.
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

    override fun onConferenceState(state: EMConferenceListener.ConferenceState?) {

    }

    override fun onStreamSetup(streamId: String?) {

    }

    override fun onStreamStatistics(statistics: EMStreamStatistics?) {

    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {

    }

    /**
     * The server ended the session: the listener is removed first, and the activity finishes
     * whether or not the exit succeeds.
     */
    override fun onPassiveLeave(error: Int, message: String?) {
        showToast("直播已关闭")
        EMClient.getInstance().conferenceManager().removeConferenceListener(this)
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any> {
            override fun onSuccess(value: Any?) {
                finish()
            }

            override fun onError(error: Int, errorMsg: String?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The conference is also exited when the activity is destroyed, and both callbacks are
        // left empty because the screen is already gone.
        EMClient.getInstance().conferenceManager().removeConferenceListener(this)
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any> {
            override fun onSuccess(value: Any?) {
            }

            override fun onError(error: Int, errorMsg: String?) {
            }
        })
    }
}
