/*
 * Collects a feedback message, a category and up to three uploaded pictures, and submits them
 * together. Tapping the add-picture view opens a camera-or-gallery dialog, then `selectPicture`
 * checks permissions and `crop` launches the cropper. The result comes back through
 * `onActivityResult` to `cropManager`, whose listener uploads the file. Each successful upload
 * adds a server attachment id to `attachmentIdList`, fills the next thumbnail slot and advances
 * `totalPicture`. Submitting joins the collected ids and the category into one `feedBack` request;
 * on success it opens the result screen and closes this one.
 */
package com.selvivex.shigongbao.module.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.utsoft.commons.cropper.CropResultListener
import cn.utsoft.commons.cropper.UTCropManager
import com.bumptech.glide.Glide
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.ChangeAvatarDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.FileRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.module.auth.CommonResultActivity
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.observers.DefaultObserver
import kotlinx.android.synthetic.main.activity_suggestion.*
import java.io.File
import java.net.URI

class SuggestionActivity : BaseDefaultActivity() {

    /**
     * Created on the first add-picture tap, so until then `crop` and `handleCropResult` do nothing
     * through the safe calls.
     */
    private var cropManager: UTCropManager? = null
    /**
     * Counts finished uploads only; it picks the thumbnail slot and gates the add button at three.
     */
    private var totalPicture: Int = 0
    /**
     * Server attachment ids in upload order; they are joined into the `imgId` sent on submit.
     */
    private var attachmentIdList: ArrayList<String> = ArrayList()
    /**
     * Category sent to `feedBack`: the function row sets 1, which is also the default, and the
     * suggestion row sets 2.
     */
    private var type: Int = 1


    override fun getLayoutResID(): Int {
        return R.layout.activity_suggestion
    }

    override fun getData() {
    }

    override fun initViews() {
        btnSubmitSug.disableIfNoInput(etSuggestion)
        RxClick.clicks(btnSubmitSug, object : OnClickListener {
            override fun onClick(v: View?) {
                val suggestion = StringUtil.getTxtString(etSuggestion)
                // `isNullOrBlank` also rejects text made only of whitespace.
                if (suggestion.isNullOrBlank()) {
                    showToast("请描述您遇到的问题")
                    return
                }
                var imgId = ""
                // With ids "a" and "b" this sends "a,b"; with no pictures an empty string is sent.
                if (attachmentIdList.size > 0) {

                    imgId = TextUtils.join(",", attachmentIdList)
                }
                // If `UserRepository.default` is null, the safe call chain skips the request and
                // nothing is shown.
                UserRepository.default
                    ?.feedBack(imgId, suggestion, type)
                    ?.subscribe({
                        CommonResultActivity.start(
                            this@SuggestionActivity,
                            true,
                            "提交成功",
                            "感谢您的反馈，我们会尽快处理", "返回首页",null,
                            "close"
                        )
                        // Finishing after starting the result screen keeps the filled form off the
                        // back stack.
                        finish()
                    }, {
                        showAPIError(it)
                    })

            }
        })

        RxClick.clicks(flFunction, object : OnClickListener {
            override fun onClick(view: View?) {
                // Both radio buttons are set by hand so that exactly one stays checked and matches
                // `type`.
                type = 1
                rbFunction.isChecked = true
                rbSuggestion.isChecked = false
            }
        })

        RxClick.clicks(flSuggestion, object : OnClickListener {
            override fun onClick(view: View?) {
                type = 2
                rbSuggestion.isChecked = true
                rbFunction.isChecked = false
            }
        })

        RxClick.clicks(ivAddPicture, object : OnClickListener {
            override fun onClick(view: View?) {
                // The limit is compared against completed uploads, not against pictures still
                // being picked.
                if (totalPicture < 3) { //限制总共3张
                    if (cropManager == null) {
                        cropManager = UTCropManager(this@SuggestionActivity)
                    }
                    ChangeAvatarDialog(this@SuggestionActivity)
                        .setChoiceListener(object :
                            ChangeAvatarDialog.IChoicePictureListener {
                            override fun onTakePhoto() {
                                selectPicture(UTCropManager.SourceType.CAMERA)
                            }

                            override fun onChoiceFromGallery() {
                                selectPicture(UTCropManager.SourceType.GALLERY)
                            }

                        })
                        .showDialog()
                } else {
                    showToast("最多可上传三张图片")
                }
            }
        })

        etSuggestion.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Past 200 characters only a toast is shown and the counter keeps its previous
                // value; the text itself is not cut here.
                if (etSuggestion.length() > 200) {
                    showToast("最多可输入200个字符")
                } else {
                    tvSugSize.text = "${etSuggestion.length()}/200"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    fun selectPicture(type: UTCropManager.SourceType) {
        // From API 23, camera and storage need runtime grants; below that they are granted at
        // install, so cropping starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            val rxPermissions = RxPermissions(this)
            rxPermissions
                .request(
                    Manifest.permission.CAMERA
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(object : DefaultObserver<Boolean>() {
                    // Requesting several permissions at once emits one combined value, which is
                    // true only if all three were granted; this applies to gallery picks as well
                    // as camera picks.
                    override fun onNext(granted: Boolean) {
                        // 用户已经同意该权限
                        if (granted) {

                            crop(type)
                        }
                        else {
                            showToast("请先打开拍照和读取文件权限")
                        }
                    }

                    // A failed permission request is ignored, so no crop starts and no message is
                    // shown.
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
        // Forwards the camera, gallery or crop result to the manager, which then calls the
        // `CropResultListener` given in `crop`.
        cropManager?.handleCropResult(requestCode, resultCode, data)
    }

    private fun crop(type: UTCropManager.SourceType) {
        cropManager?.crop(this, null, type, UTCropManager.CropOption(),
            object : CropResultListener {
                override fun onSuccess(uri: Uri) {
                    // `File(URI)` accepts only a `file:` URI and throws otherwise, so the cropper
                    // must return a file path.
                    val fileUri = URI.create(uri.toString())
                    var file = File(fileUri)
                    FileRepository.default
                        ?.upLoadPicture(file)
                        ?.subscribe({
                            // The id is stored before the thumbnail is shown, so ids and slots
                            // stay in the same order.
                            attachmentIdList.add(it.data.attachmentId)
                            // The first upload (count 0) fills `imageView1` and says two remain;
                            // the second fills `imageView2`; the third, and any later one, falls
                            // to `else` and fills `imageView3`.
                            when (totalPicture) {
                                0 -> {
                                    imageView1.visible()
                                    tv_count.text = "（最多2张）"
                                    Glide.with(this@SuggestionActivity)
                                        .load(file)
                                        .into(imageView1)
                                }
                                1 -> {
                                    imageView2.visible()
                                    tv_count.text = "（最多1张）"
                                    Glide.with(this@SuggestionActivity)
                                        .load(file)
                                        .into(imageView2)
                                }
                                else -> {
                                    imageView3.visible()
                                    tv_count.text = ""
                                    Glide.with(this@SuggestionActivity)
                                        .load(file)
                                        .into(imageView3)
                                }
                            }
                            // After the third upload the count reaches 3 and the add button is
                            // hidden.
                            totalPicture++
                            if (totalPicture >= 3)
                                ivAddPicture.gone()
                        }, {
                            showAPIError(it)
                        })


                }

                // Covers cancelled or failed picking and cropping; nothing is uploaded and the
                // count is unchanged.
                override fun onFailure(reason: String) {
                    showToast("图片获取失败，请重试")
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the collected ids when the screen is destroyed.
        attachmentIdList.clear()
    }
}
