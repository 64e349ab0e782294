/*
 * Checks the server for a newer app version, offers an update dialog, downloads the APK once
 * storage permissions are granted, and installs it only when its package name and signatures match
 * the installed app. checkUpdate compares versions and calls showUpdateDialog, whose positive
 * button requests permissions and then starts DownloadApplicationTask. The task shows the progress
 * dialog before FileDownLoader.downloadFile runs in the background and posts messages to
 * updateHandler. The handler and onPostExecute share downloadProgressDialog through
 * showDownLoadProgress and closeDownLoadProgress. One instance is created lazily in the companion
 * object.
 */
package com.selvivex.shigongbao.manager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.os.Message

import com.blankj.utilcode.util.AppUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.data.interceptError
import com.selvivex.shigongbao.data.repository.VersionRepository
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.VersionProtocol
import com.selvivex.shigongbao.utils.FileDownLoader
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

class VersionManager private constructor() {

    /**
     * Created by showDownLoadProgress, updated by updateHandler and cleared by
     * closeDownLoadProgress, so every download shares this one dialog.
     */
    private var downloadProgressDialog: ProgressDialog? = null

    fun checkUpdate(context: Activity, isCheckByHand: Boolean) {
        VersionRepository.default
                ?.update()
                ?.subscribe(Consumer<BaseProtocol<VersionProtocol>> { versionProtocol ->
                    val versionCode = AppUtils.getAppVersionCode()
                    // A server version of zero or below counts as no update, as does one not above
                    // the installed code; for example server 12 and installed 12 gives the toast,
                    // but only on a manual check, so automatic checks stay silent.
                    if (versionProtocol.data.version <= 0 || versionProtocol.data.version <= versionCode) {
                        if (isCheckByHand) {
                            ToastUtils.showLongToast(context, "当前已是最新版本")
                        }
                    } else {
                        val enforceStatus = versionProtocol.data.enforceStatus
                        // An update is forced either by enforceStatus 1 or by an installed code
                        // below minVersion; for example installed 10, minVersion 11 and
                        // enforceStatus 0 still forces it.
                        val isForce = if (enforceStatus == 1) {
                            true
                        } else {
                            versionCode < versionProtocol.data.minVersion
                        }
                        showUpdateDialog(context,
                                versionProtocol.data.versionDesc, versionProtocol.data.downloadLinks, isForce)
                    }
                }, Consumer<Throwable> { throwable ->
                    ToastUtils.showShortToast(context, interceptError(throwable, context))
                })
    }

    /**
     * 弹出下载更新窗口
     */
    private fun showUpdateDialog(context: Context, des: String, downLoadUrl: String, isForceUpdate: Boolean) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("发现新版本")
        // A forced update can't be cancelled and gets no negative button, so the only way out of
        // the dialog is to update.
        builder.setCancelable(!isForceUpdate)
        // Turns literal backslash-n sequences in the server text into real line breaks.
        builder.setMessage(des.replace("\\n", "\n"))
        if (!isForceUpdate) {
            builder.setNegativeButton("暂不更新") { dialog, _ ->
                dialog.dismiss()
            }
        }
        // show() must come before getButton, since the dialog's buttons are only built when it is
        // first shown.
        builder.setPositiveButton("立即更新", null)
        val dialog = builder.create()
        dialog.show()
        // The listener is set on the shown button, so a tap does not close the dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // The cast holds for calls from checkUpdate, which passes an Activity; RxPermissions
            // emits a single true only when both permissions are granted.
            RxPermissions(context as Activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(
                            Consumer<Boolean> { granted ->
                                if (granted) {
                                    // The dialog is dismissed only on a grant, so after a denial
                                    // it stays open and the user can tap again.
                                    dialog.dismiss()
                                    DownloadApplicationTask(context).execute(downLoadUrl)
                                } else {
                                    ToastUtils.showShortToast(context, "请打开文件读取权限")
                                }
                            }, Consumer<Throwable> {
                        ToastUtils.showShortToast(context, "请打开文件读取权限")
                    })
        }
    }

    inner class DownloadApplicationTask(var context: Context) : AsyncTask<String, Void, Int?>() {

        override fun onPreExecute() {
            showDownLoadProgress(context)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): Int? {
            // params[0] is the download URL; the returned code decides the branch taken in
            // onPostExecute, while progress reaches updateHandler as messages.
            return FileDownLoader.downloadFile(updateHandler, params[0])
        }


        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            when (result) {
                // download failed
                FileDownLoader.DOWN_FILE_ERROR -> {
                    ToastUtils.showShortToast(context, "文件下载失败")
                    closeDownLoadProgress()
                }
                // download finished, install the apk
                FileDownLoader.DOWN_FILE_SUCCESS -> {
                    // This path is built apart from the download call, so it has to match where
                    // downloadFile saves the APK.
                    val apkFile = File(
                            Environment.getExternalStorageDirectory().toString() + "/download",
                            "ShiGongBao_c.apk"
                    )
                    // Installation goes ahead only for a file whose package name and signing
                    // certificates match the running app.
                    if (isSignedLikeCurrentApp(context, apkFile)) {
                        com.selvivex.shigongbao.utils.AppUtils.installApk(context as Activity, apkFile)
                    } else {
                        ToastUtils.showShortToast(context, "文件下载失败")
                        closeDownLoadProgress()
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeCurrentApp(context: Context, apkFile: File): Boolean {
        return try {
            val pm = context.packageManager
            val archiveInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                    ?: return false
            if (archiveInfo.packageName != context.packageName) return false
            val installedInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archiveInfo.signatures ?: return false
            val installedSignatures = installedInfo.signatures ?: return false
            archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Any exception from dismiss is ignored; clearing the field makes the next
     * showDownLoadProgress build a fresh dialog with the new context.
     */
    private fun closeDownLoadProgress() {
        try {
            downloadProgressDialog?.dismiss()
            downloadProgressDialog = null
        } catch (e: Exception) {
        }
    }

    private fun showDownLoadProgress(context: Context) {
        try {
            // An existing dialog is reused, and it is reset and shown only when not already on
            // screen.
            if (downloadProgressDialog == null) {
                downloadProgressDialog = ProgressDialog(context)
            }
            if (downloadProgressDialog?.isShowing == false) {
                downloadProgressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                downloadProgressDialog?.setMessage("下载中...")
                downloadProgressDialog?.setProgress(0)
                downloadProgressDialog?.max = 100
                downloadProgressDialog?.isIndeterminate = false
                downloadProgressDialog?.setCancelable(false)
                downloadProgressDialog?.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates VersionManager; arg1
     * carries bytes downloaded and arg2 the total.
     */
    private val updateHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // download error states
                FileDownLoader.DOWN_FILE_ERROR,
                FileDownLoader.CLOSE_PROGRESSDIALOG -> {
                    closeDownLoadProgress()
                }
                // downloading progress
                FileDownLoader.UPDATE_DOWNLOAD_PROGRESS -> {
                    val downloadFileSize = msg.arg1
                    val totalFileSize = msg.arg2
                    // The zero check avoids dividing by zero, and the Long multiply keeps large
                    // files from overflowing Int; 15,000,000 of 30,000,000 bytes gives
                    // 1,500,000,000L / 30,000,000 = 50.
                    if (totalFileSize != 0) {
                        downloadProgressDialog?.progress = (downloadFileSize * 100L / totalFileSize).toInt()
                    }
                    // Integer division shows whole Kb, so 1,536 bytes appears as 1Kb.
                    downloadProgressDialog?.setMessage("下载中...\t${downloadFileSize / 1024}Kb / ${totalFileSize / 1024}Kb")
                    // This dismisses without clearing the field, so a later showDownLoadProgress
                    // reuses this dialog object.
                    if (downloadFileSize == totalFileSize) {
                        downloadProgressDialog?.dismiss()
                    }
                }
                // download started
                FileDownLoader.START_DOWNLOAD -> {
                    val downloadFileSize = msg.arg1
                    val totalFileSize = msg.arg2
                    downloadProgressDialog?.progress = 0
                    downloadProgressDialog?.setMessage("下载中...\t${downloadFileSize / 1024}Kb / ${totalFileSize / 1024}Kb")
                }
            }
        }
    }


    companion object {
        /**
         * Volatile together with the second null check inside the lock ensures only one instance
         * is created and that other threads see it once published.
         */
        @Volatile
        private var instance: VersionManager? = null
            get() {
                if (field == null) {
                    synchronized(VersionManager::class.java) {
                        if (field == null) {
                            field = VersionManager()
                        }
                    }
                }
                return field
            }

        /**
         * Renaming the JVM getter avoids a clash with the explicit getDefault() function, which
         * would otherwise have the same signature.
         */
        @get:JvmName("defaultInstance")
        val default: VersionManager?
            get() = instance

        fun getDefault(): VersionManager? = default
    }
}
