/*
 * Builds and immediately shows a two-button system alert dialog from plain strings. Literal
 * backslash-n sequences in the message are turned into real line breaks, and a null message stays
 * null. Each button first dismisses the dialog and then forwards the tap to the optional listener.
 */
package com.selvivex.library.widget

import android.app.AlertDialog
import android.content.Context

class CommonDialog {

    interface OnDialogClickListener {
        fun onClickNegativeButton()
        fun onClickPositiveButton()
    }

    companion object {

        fun showDialog(context: Context, title: String?,
                       content: String?,
                       negativeTxt: String?,
                       positiveTxt: String?,
                       onButtonClick: OnDialogClickListener?) {

            val builder = AlertDialog.Builder(context)

            // 设置对话框的标题
            builder.setTitle(title)

            // 设置对话框显示的内容
            builder.setMessage(content?.replace("\\n", "\n"))

            // 为对话框设置一个"取消"的按钮，添加取消按钮监听事件
            builder.setNegativeButton(negativeTxt) { dialog, _ ->
                dialog.dismiss()
                // With a null listener, both buttons only close the dialog.
                onButtonClick?.onClickNegativeButton()
            }

            // 为对话框设置一个"确认"的按钮，添加确认按钮监听事件
            builder.setPositiveButton(positiveTxt) { dialog, _ ->
                dialog.dismiss()
                onButtonClick?.onClickPositiveButton()
            }

            // 创建并显示
            val dialog = builder.create()
            dialog.show()
        }
    }

}
