/*
 * Finds the most recently modified file whose name starts with "crash_" in the Crash folder under
 * external storage and shows its text, or a fixed message when there is none.
 */
package com.selvivex.shigongbao.module

import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selvivex.shigongbao.R
import java.io.File

/**
 * Shown by CrashHandler after an uncaught exception: the newest report it wrote to
 * <external>/<package>/Crash/crash_<ms>.log.
 */
class CrashInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_info)
        val dir = File(Environment.getExternalStorageDirectory(), "$packageName${File.separator}Crash")
        // listFiles gives null when the folder is missing or cannot be read, and maxByOrNull gives
        // null for an empty result, so both cases fall through to the fallback text.
        val latest = dir.listFiles { file -> file.name.startsWith("crash_") }?.maxByOrNull { it.lastModified() }
        findViewById<TextView>(R.id.tvCrashInfo).text = latest?.readText() ?: "应用发生异常，未找到错误报告"
    }
}
