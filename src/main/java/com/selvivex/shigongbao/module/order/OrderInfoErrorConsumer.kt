package com.selvivex.shigongbao.module.order

import android.os.Handler
import com.selvivex.library.widget.WeakRefHandler
import io.reactivex.functions.Consumer

internal class OrderInfoErrorConsumer(
    private val activity: OrderDetailActivity
) : Consumer<Throwable> {

    /**
     * Every failure ends the detail page after the message; nothing here retries the load.
     */
    override fun accept(t: Throwable) {
        activity.showAPIError(t)
        // close the page shortly after the error has been shown
        WeakRefHandler(Handler.Callback { false })
            .postDelayed({
                activity.finish()
            }, 800);
    }

}
