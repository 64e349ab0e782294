/*
 * In onCreate, each screen extending this gets its layout, a portrait lock, a place in
 * ActivityStackManager and an event-bus registration, then the three loading hooks in order.
 * onDestroy undoes the registrations and clears the collected disposables before the superclass
 * runs. The other members are shortcuts to toasts, the shared API error display, login state and
 * starting activities.
 */
package com.selvivex.shigongbao.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.manager.AccountManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.simple.eventbus.EventBus
import com.selvivex.shigongbao.data.showAPIError as showHttpApiError

/**
 * App-level activity base: sets the layout, then initViews, then getData. Registers with the event bus for the
 * subclasses' @Subscriber methods and disposes the added requests on destroy.
 */
abstract class BaseDefaultActivity : AppCompatActivity() {

    /**
     * Holds the subscriptions passed to addDisposable. clear in onDestroy disposes them, so their
     * results no longer reach a finished screen.
     */
    private val disposables = CompositeDisposable()

    abstract fun getLayoutResID(): Int
    abstract fun initViews()
    open fun getData() {}

    /** A second loading hook, run right after getData. */
    open fun requestData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initViews so views can be looked up there.
        setContentView(getLayoutResID())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityStackManager.getAppManager().addActivity(this)
        // Registering before initViews means events posted during setup already reach the
        // subscriber methods.
        EventBus.getDefault().register(this)
        initViews()
        getData()
        requestData()
    }

    fun addDisposable(d: Disposable?) {
        // A null argument is ignored.
        d?.let { disposables.add(it) }
    }

    open fun showToast(content: String?) {
        ToastUtils.showShortToast(this, content)
    }

    fun showToastLong(content: String) {
        ToastUtils.showLongToastLong(this, content)
    }

    fun showAPIError(t: Throwable) = showHttpApiError(t)

    fun isLogin(): Boolean = AccountManager.getDefault().isLogin

    fun <T : Activity> start(target: Class<T>) {
        ActivityUtils.startActivity(this, target)
    }

    fun <T : Activity> start(target: Class<T>, bundle: Bundle) {
        ActivityUtils.startActivity(this, target, bundle)
    }

    fun finishActivity() = finish()

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        disposables.clear()
        ActivityStackManager.getAppManager().remove(this)
        super.onDestroy()
    }
}
