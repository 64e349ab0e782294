/*
 * Shows a CommonDialog in one call, with its two buttons reporting to an OnDialogClickListener
 * instead of lambdas.
 */
package com.selvivex.shigongbao.widget

import android.content.Context

class CommonDialogUtil {
    interface OnDialogClickListener{
        fun onClickPositiveButton()
        fun onClickNegativeButton()
    }

    companion object {
        fun showDialog(context: Context,title:String?, content: String?,negativeTxt:String?, positiveTxt:String? ,onButtonClick: OnDialogClickListener?){
            // Null button texts fall back to 取消 and 确定; negative is the left button and positive
            // the right, and with a null listener the buttons only close the dialog.
            val commonDialog = CommonDialog(context = context, title = title, content = content, leftBtnText = negativeTxt?: "取消",rightBtnText = positiveTxt?:"确定",
                    leftOnClickListener = { onButtonClick?.onClickNegativeButton() },
                    rightOnClickListener = { onButtonClick?.onClickPositiveButton() })

            commonDialog.show()
        }
    }
}
