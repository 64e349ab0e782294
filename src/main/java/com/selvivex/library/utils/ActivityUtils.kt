/*
 * Static helpers that launch an activity class from a possibly null context, optionally with
 * extras, and check a class name against the top of the current task. A null context makes the
 * launchers return silently and the check return false.
 */
package com.selvivex.library.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

class ActivityUtils {
    companion object {
        fun <T : Activity> startActivity(context: Activity?, activity: Class<T>) {
            context ?: return
            context.startActivity(Intent(context, activity))
        }

        fun <T : Activity?> startActivity(context: Context?, activity: Class<T>, bundle: Bundle) {
            context ?: return
            val i = Intent(context, activity)
            i.putExtras(bundle)
            context.startActivity(i)
        }

        fun isForeground(context: Context?, targetClassName: String?): Boolean {
            if (context == null || TextUtils.isEmpty(targetClassName)) return false
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the single most recent task is requested, so the loop runs at most once;
            // contains matches a substring, so "Main" returns true for a top activity of
            // ".MainActivity".
            val list = am.getRunningTasks(1)
            for (taskInfo in list) {
                if (taskInfo.topActivity?.shortClassName!!.contains(targetClassName!!)) {
                    return true
                }
            }
            return false
        }

    }
}
