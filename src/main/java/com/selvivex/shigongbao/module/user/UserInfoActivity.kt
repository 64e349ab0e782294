/*
 * Loads the current user's profile through UserRepository and fills the avatar, name, phone,
 * birthday, sex and authentication prompt, also copying two notification flags into
 * AccountManager. Sex, birthday and avatar are each edited through a click handler that ends in
 * updateUserInfo, whose success path calls getData so the screen is redrawn from the server
 * response rather than from local edits. The avatar path runs dialog, then permission request,
 * then crop, then file upload, then updateUserInfo with the returned attachment id. cropManager is
 * shared by that path and onActivityResult, and it is only created in initViews.
 */
package com.selvivex.shigongbao.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import cn.utsoft.commons.cropper.CropResultListener
import cn.utsoft.commons.cropper.UTCropManager

import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.ChangeAvatarDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.App
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.FileRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.interfaces.OnDataSelectListener
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.PickerViewFactory
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.observers.DefaultObserver

import java.io.File
import java.net.URI
import java.util.Date

import kotlinx.android.synthetic.main.activity_user_info.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class UserInfoActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_user_info
    /**
     * Null until initViews runs; every use goes through ?., so the crop and result calls are
     * silently skipped before that.
     */
    private var cropManager: UTCropManager? = null

    override fun initViews() {
        cropManager = UTCropManager(this)
        initAvatarDialog()
        initDateDialog()
        initSexDialog()
        RxClick.clicks(btnPersonAuth) {
            start(PersonalAuthActivity::class.java)
        }
    }

    /**
     * Sends one profile change; callers fill only the field they change and pass "" or 2 for the
     * others. On success the whole profile is reloaded via getData.
     */
    fun updateUserInfo(fileId: String, gender: Int, birthday: String) {
        UserRepository.default?.updateUserInfo(fileId, gender, birthday)?.subscribe({
            getData()
        }, {
            showAPIError(it)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initSexDialog() {
        RxClick.clicks(tv_sex) {
            PickerViewFactory.showSexPickerView(this, object : OnDataSelectListener {
                override fun onSelected(data: Any?) {
                    tv_sex.text = data as String
                    // The picker value "男" maps to 0 and any other value to 1, matching getData,
                    // which shows "男" only for sex == 0.
                    val gender = if (data == "男") {
                        0
                    } else {
                        1
                    }
                    updateUserInfo("", gender, "")
                }
            })
        }
    }

    private fun initDateDialog() {
        RxClick.clicks(tv_birthday) {
            PickerViewFactory.showTimePickerView(this, "选择日期", object : OnDataSelectListener {
                override fun onSelected(data: Any?) {
                    // The picked Date's epoch milliseconds are passed as text and formatted to the
                    // "yyyy-MM-dd" pattern before being sent as the birthday.
                    val time = TimeUtils.formatMils(
                        (data as Date).time.toString(),
                        "yyyy-MM-dd"
                    )
                    updateUserInfo("", 2, time)
                }

            })
        }
    }

    private fun initAvatarDialog() {
        RxClick.clicks(layoutUserAvatar) {
            val dialog =
                ChangeAvatarDialog(this)
            dialog.setChoiceListener(object : ChangeAvatarDialog.IChoicePictureListener{
                override fun onTakePhoto() {
                    selectPicture(UTCropManager.SourceType.CAMERA)
                }

                override fun onChoiceFromGallery() {
                    selectPicture(UTCropManager.SourceType.GALLERY)
                }
            })
            dialog.showDialog()
        }
    }

    override fun getData() {
        UserRepository.default?.getUserInfo()?.subscribe({
            AccountManager.getDefault().isAllNotify = it.data.isAllNotify
            AccountManager.getDefault().isInfoNotify = it.data.isInfoNotify
            val headUrl = it.data.headUrl
            // When the activity is finishing, the default drawable is set instead of starting a
            // Glide load into the view.
            if (headUrl.isNullOrBlank() || isFinishing) {
                ivUserAvatar.setImageResource(R.drawable.ic_default_avatar)
            } else {
                GlideUtils.loadAvatar(App.appContext, headUrl, ivUserAvatar)
            }
            if (it.data.realName.isNullOrBlank()) {
                try {
                    // Characters 7 to 10 of the phone are appended; substring throws for a phone
                    // shorter than 11 characters, and the catch then leaves tv_name unchanged.
                    tv_name.text = "快扳用户" + it.data.phone?.substring(7, 11)
                } catch (e: Exception) {

                }
            } else {
                tv_name.text = it.data.realName
            }
            // Only authStatus 0 shows the tip and button; INVISIBLE keeps their layout space when
            // hidden.
            if (it.data.authStatus == 0) {
                tvAuthTips.visibility = View.VISIBLE
                btnPersonAuth.visibility = View.VISIBLE
            } else {
                tvAuthTips.visibility = View.INVISIBLE
                btnPersonAuth.visibility = View.INVISIBLE
            }
            // A blank phone or null birthday leaves whatever text the views already hold.
            if (!it.data.phone.isNullOrBlank())
                tv_phone.text = it.data.phone
            if (it.data.birthday != null) {
                tv_birthday.text = it.data.birthday
            }
            tv_sex.text = if (it.data.sex == null || it.data.sex != 0) {
                "女"
            } else {
                "男"
            }
        }, {
            showAPIError(it)
        })
    }


    /**
     * Runtime permissions apply from API 23; below that crop starts directly.
     * RxPermissions.request with several permissions emits a single Boolean that is true only when
     * all of them are granted.
     */
    fun selectPicture(type: UTCropManager.SourceType) {
        if (Build.VERSION.SDK_INT >= 23) {
            var rxPermission = RxPermissions(this)
            rxPermission.request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe(object : DefaultObserver<Boolean>() {
                override fun onNext(granted: Boolean) {
                    if (granted) {
                        crop(type)
                    } else {
                        showToast("请先打开拍照和读取文件权限")
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }

            })

        } else {
            crop(type)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The crop library runs through activity results, so the result must be forwarded here for
        // the CropResultListener passed in crop to be called.
        cropManager?.handleCropResult(requestCode, resultCode, data)
    }


    private fun crop(type: UTCropManager.SourceType) {
        cropManager?.crop(
            this, null, type, UTCropManager.CropOption(),
            object : CropResultListener {
                override fun onSuccess(uri: Uri) {
                    // File(URI) accepts only a hierarchical file: URI, so the cropped result must
                    // be a file URI; any other scheme makes this constructor throw.
                    upLoadImage(File(URI.create(uri.toString())))
                }
                override fun onFailure(error: String) {
                    showToast("头像获取失败，请重试")
                }
            })
    }

    private fun upLoadImage(file: File) {
        FileRepository.default?.upLoadPicture(file)?.subscribe({
            // The uploaded file's attachmentId becomes the new avatar; 2 and "" fill the gender
            // and birthday parameters.
            updateUserInfo(it.data.attachmentId, 2, "")
        }, {
            showAPIError(it)
        })
    }

    /**
     * Receives the event posted with tag "personAuthSuc" on the main thread and reloads the
     * profile so the auth tip and name reflect the new status.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "personAuthSuc")
    fun update(any: Any) {
        getData()
    }
}
