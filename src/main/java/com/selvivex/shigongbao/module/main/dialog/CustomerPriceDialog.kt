/*
 * Shows a dimmed price-entry dialog whose confirm button parses the typed amount, rejects anything
 * below a minimum with a toast, and otherwise closes and passes the whole-number price to the
 * caller's listener. Each button setter returns the dialog so calls can chain.
 */
package com.selvivex.shigongbao.module.main.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.utils.onClick

/**
 * 客户报价 小弹窗
 *
 */
class CustomerPriceDialog(context: Context,minPrice: Int): Dialog(context, R.style.LightDialog), LifecycleObserver {

    private var minValue = 0

    init {
        minValue = minPrice

        setContentView(R.layout.dialog_customer_price)
        window?.setBackgroundDrawable(ColorDrawable(0))
        val lp = window?.attributes
        lp?.dimAmount = 0.5f
        window?.setAttributes(lp)
        addLifecycle(context)
    }

    fun setPositiveButton(text: CharSequence = "确定", listener: ((Int) -> Unit)? = null): CustomerPriceDialog {
        findViewById<Button>(R.id.btn_positive).text = text
        findViewById<Button>(R.id.btn_positive).onClick(){
            var price  : Int = 0
            try{
                // Parsing as Float then truncating accepts decimals: "12.9" becomes 12. Empty or
                // unparsable text leaves price at 0, which fails the check whenever minValue is
                // above 0.
                price = findViewById<EditText>(R.id.editTextNumberDecimal).text.toString().toFloat().toInt()
            }catch (e : Exception){
            }
            if(price < minValue){
                ToastUtils.showLongToast(context, "不能小于最低价格：${minValue}")
                return@onClick
            }
            // The dialog closes before the listener runs.
            dismiss()
            listener?.invoke(price)

        }
        return this
    }

    fun setNegativeButton(text: CharSequence = "取消", listener: (()->Unit)? = null): CustomerPriceDialog {
        findViewById<Button>(R.id.btn_negative).text = text
        findViewById<Button>(R.id.btn_negative).onClick(){
            listener?.invoke()
            dismiss()
        }
        return this
    }


    private fun addLifecycle(context: Context) {
        // Only an AppCompatActivity context is observed, so with any other context the dialog is
        // not closed when the activity is destroyed.
        if(context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun closeSelf(){
        if (isShowing) {
            dismiss()
        }
    }
}
