/*
 * Builds and shows bottom-anchored picker dialogs: two year/month/day date pickers and a two-item
 * sex picker. The date pickers report the submitted choice through TimeSelectDateListener (a Date)
 * or TimeSelectMillisListener (epoch millis). The sex picker keeps state in the companion object.
 * pvCustomOptions holds the built view, and selectedSex holds the chosen label.
 * SexOptionSelectListener writes that label, and SexLayoutListener's finish button reads it.
 */
package com.selvivex.shigongbao.manager

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnDataSelectListener
import com.selvivex.shigongbao.protocol.SexProtocol
import java.util.Calendar

class PickerViewFactory {
    companion object {
        /**
         * Each showSexPickerView call replaces this picker, so SexLayoutListener always acts on
         * the most recently shown one.
         */
        internal var pvCustomOptions: OptionsPickerView<Any>? = null
        /**
         * Starts as the first label in sexItems. It is never reset between shows, so a new picker
         * reports the previous choice until returnData overwrites it.
         */
        internal var selectedSex = "男"

        /**
         * The user can pick from the fixed startDate up to the moment of this call, and
         * selectedDate is preselected. Submit delivers a Date to listener.
         */
        fun showTimePickerView(
            context: Context,
            title: String,
            listener: OnDataSelectListener,
        ) {
            // 起始日期：1949-01-01 00:00（UTC+8）
            val startDate = Calendar.getInstance()
            // 默认选中日期：1990-01-01 00:00（UTC+8）
            val selectedDate = Calendar.getInstance()
            // These are absolute epoch instants, and Calendar.getInstance() uses the device's
            // default time zone, so the day shown on the wheels depends on that zone.
            startDate.timeInMillis = -662716800000L
            selectedDate.timeInMillis = 631123200000L

            //时间选择器构造
            val pvTime = TimePickerBuilder(context, TimeSelectDateListener(listener))
                .setTimeSelectChangeListener(IgnoredTimeChange())
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setTitleText(title)
                .setTitleColor(Color.parseColor("#303030"))
                .setTitleSize(14)
                .setSubmitColor(Color.parseColor("#05A7E8"))
                .setSubCalSize(14)
                .setDate(selectedDate)
                .setContentTextSize(15)
                .isDialog(true)
                .setRangDate(startDate, Calendar.getInstance())
                .addOnCancelClickListener(IgnoredCancelClick())
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .isAlphaGradient(true)
                .build()
            // The dialog is restyled after build and before show, so it opens already sliding in
            // from the bottom with a 0.3 dim.
            val mDialog = pvTime.dialog
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            // If the window is null, the styling is skipped, but the picker still shows.
            mDialog.window?.let {
                it.setWindowAnimations(R.style.picker_view_slide_anim)
                it.setGravity(Gravity.BOTTOM)
                it.setDimAmount(0.3f)
            }
            pvTime.show()

        }

        /**
         * The caller supplies the range, no date is preselected and the title is fixed. Submit
         * delivers a Long of epoch milliseconds, not a Date.
         */
        fun showTimePickerView(
            context: Context,
            startDate: Calendar,
            endDate: Calendar,
            listener: OnDataSelectListener,
        ) {
            //时间选择器构造
            val pvTime = TimePickerBuilder(context, TimeSelectMillisListener(listener))
                .setTimeSelectChangeListener(IgnoredTimeChangeRange())
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setTitleText("请选择时间")
                .setTitleColor(Color.parseColor("#303030"))
                .setTitleSize(14)
                .setSubmitColor(Color.parseColor("#05A7E8"))
                .setSubCalSize(14)
                .setContentTextSize(15)
                .isDialog(true)
                .addOnCancelClickListener(IgnoredCancelClickRange())
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .isAlphaGradient(true)
                .setRangDate(startDate, endDate)
                .build()
            // The layout and window setup here matches the title-based overload, so both date
            // pickers look the same.
            val mDialog = pvTime.dialog
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            mDialog.window?.let {
                it.setWindowAnimations(R.style.picker_view_slide_anim)
                it.setGravity(Gravity.BOTTOM)
                it.setDimAmount(0.3f)
            }
            pvTime.show()

        }

        //性别选择
        fun showSexPickerView(context: Context, listener: OnDataSelectListener) {

            // List order fixes the wheel indices: options1 0 gives "男" and 1 gives "女".
            // SexOptionSelectListener indexes this same list.
            val sexItems = arrayListOf(
                SexProtocol(1, "男"),
                SexProtocol(2, "女")
            )
            //选项选择器
            pvCustomOptions = OptionsPickerBuilder(context,
                SexOptionSelectListener(sexItems)
            )
                .setLayoutRes(
                    R.layout.dialog_sex_picker,
                    SexLayoutListener(listener)
                )
                .isDialog(true)
                .setOutSideCancelable(true)
                .build<Any>()
            val mDialog = pvCustomOptions?.dialog
            val dialogWindow = mDialog?.window
            dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
            // The !! throws if the dialog or its window is null, so unlike the date pickers this
            // path requires a window.
            val mLayoutParams: WindowManager.LayoutParams =
                dialogWindow?.attributes!!
            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT//这行设置仍然是设置PickerView的初始大小
            dialogWindow?.attributes = mLayoutParams
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            // The container is bottom-aligned at full width with no side margins, matching the
            // date pickers.
            pvCustomOptions?.dialogContainerLayout?.layoutParams = params
            mDialog?.window?.let { window ->
                window.setWindowAnimations(R.style.picker_view_slide_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setDimAmount(0.3f)
            }
            // The items are set before show, so the wheel is populated when the dialog appears.
            pvCustomOptions?.setPicker(sexItems)
            pvCustomOptions?.show()

        }
    }
}
