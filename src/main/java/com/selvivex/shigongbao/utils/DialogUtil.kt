package com.selvivex.shigongbao.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.selvivex.library.interfaces.OnClickListener

object DialogUtil {

    /**
     * A two-button confirm dialog, returned unshown. The left (negative) button shows [cancelText] and runs
     * [onCancelListener]; the right (positive) one shows [confirmText] and runs [onConfirmListener]. Both dismiss it.
     */
    fun twoButtonDialog(context: Context?, title: String?, message: String?, cancelText: String?, confirmText: String?,
                        onCancelListener: OnClickListener?, onConfirmListener: OnClickListener?): AlertDialog =
        AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(cancelText) { dialog, which -> onCancelListener?.onClick((dialog as AlertDialog).getButton(which)) }
            .setPositiveButton(confirmText) { dialog, which -> onConfirmListener?.onClick((dialog as AlertDialog).getButton(which)) }
            .create()
}
