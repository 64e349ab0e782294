/*
 * Lets the user enter or update their company's certification details and a business-license
 * photo, then submits them for review. getData() prefills the form when a company already exists
 * and records its companyId and license attachment id. Tapping the license image picks a photo
 * from the camera or gallery, asking for permissions first on API 23+, then crops it and uploads
 * it. The upload stores the attachment id that submit() requires. A successful submit posts an
 * event, opens the result screen and closes this activity.
 */
package com.selvivex.shigongbao.module.auth

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.InputFilter
import android.view.View

import cn.utsoft.commons.cropper.CropResultListener
import cn.utsoft.commons.cropper.UTCropManager

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.ChangeAvatarDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.data.repository.FileRepository
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CompanyDetailProtocol
import com.selvivex.shigongbao.utils.FilterUtils
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer
import io.reactivex.observers.DefaultObserver

import java.io.File
import java.net.URI

import kotlinx.android.synthetic.main.activity_company_auth.*

import org.simple.eventbus.EventBus

/**
 *@Description : 公司认证页面
 *
 *
 */
class CompanyAuthActivity : BaseDefaultActivity() {

    /**
     * Created in initViews(); crop() and onActivityResult() both go through it, so it must exist
     * before any picture is picked.
     */
    private var cropManager: UTCropManager? = null
    /**
     * Attachment id of the license image; it stays empty until an upload succeeds or getData()
     * prefills it, and submit() refuses to send while it is blank.
     */
    private var businessLicensePicUrlId = ""
    /**
     * Id of the existing company from getData(); it stays empty when no company is found, and it
     * is passed unchanged to updateCompany().
     */
    private var companyId = ""
    /**
     * Each label string is HTML: an asterisk in one color marks the field as required, followed by
     * the label text in another color, rendered by Html.fromHtml in initViews().
     */
    private val nameString =
        "<font color=#FE4F2D>*</font><font color=#333333> 公司名称</font>"
    private val capitalString =
        "<font color=#FE4F2D>*</font><font color=#333333> 注册资本（万元）</font>"
    private val businessLicenseString =
        "<font color=#FE4F2D>*</font><font color=#333333> 营业执照</font>"
    private val addressString =
        "<font color=#FE4F2D>*</font><font color=#333333> 注册地址</font>"
    private val codeString =
        "<font color=#FE4F2D>*</font><font color=#333333> 信用代码</font>"
    private val legalPersonString =
        "<font color=#FE4F2D>*</font><font color=#333333> 企业法人</font>"

    override fun initViews() {
        cropManager = UTCropManager(this)
        tvEnterpriseName.text = Html.fromHtml(nameString)
        tvEnterpriseAddress.text = Html.fromHtml(addressString)
        tvEnterpriseCode.text = Html.fromHtml(codeString)
        tvBusinessLicense.text = Html.fromHtml(businessLicenseString)
        tvEnterpriseCapital.text = Html.fromHtml(capitalString)
        tvLegalPerson.text = Html.fromHtml(legalPersonString)

        // The company name is capped at 25 characters and the address at 30; the filter from
        // FilterUtils is applied before the length limit.
        etEnterpriseName.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(25))
        etEnterpriseAddress.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(30))

        RxClick.clicks(ivSelectBusinessLicense, object : OnClickListener {
            override fun onClick(v: View) {
                ChangeAvatarDialog(this@CompanyAuthActivity).setChoiceListener(object : ChangeAvatarDialog.IChoicePictureListener {

                    override fun onTakePhoto() {
                        selectPicture(UTCropManager.SourceType.CAMERA)
                    }

                    override fun onChoiceFromGallery() {
                        selectPicture(UTCropManager.SourceType.GALLERY)
                    }
                }).showDialog()
            }
        })

        // The result of submit() is not used here; it only tells whether validation stopped the
        // request.
        RxClick.clicks(btn_submit_enterprise_auth, object : OnClickListener {
            override fun onClick(v: View?) {
                if (submit()) return
            }
        })

        tbCompanyAuth.setBackClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                finish()
            }
        })

        // Only the five text fields are tied to the submit button here; the license picture is not
        // among them, so submit() still has to check businessLicensePicUrlId itself.
        btn_submit_enterprise_auth.disableIfNoInput(etEnterpriseName, etEnterpriseAddress, etEnterpriseCode, etEnterpriseCapital, etLegalPerson)
    }
    
    /**
     * Returns true when a check fails and a toast has been shown, and false once the update
     * request has been sent. Fields are checked in this order: name, legal person, address, credit
     * code, capital, license. For example, a filled name with a blank legal person shows only the
     * legal-person toast and returns true without any request.
     */
    private fun submit(): Boolean {
        val companyName = StringUtil.getTxtString(etEnterpriseName)
        val registerAddress = StringUtil.getTxtString(etEnterpriseAddress)
        val creditCode = StringUtil.getTxtString(etEnterpriseCode)
        val capital = StringUtil.getTxtString(etEnterpriseCapital)
        val legalPerson = StringUtil.getTxtString(etLegalPerson)

        if (companyName.isNullOrBlank()) {
            showToast("请输入公司营业执照上的名称")
            return true
        }
        if (legalPerson.isNullOrBlank()) {
            showToast("请输入企业法人姓名")
            return true
        }
        if (registerAddress.isNullOrBlank()) {
            showToast("请输入营业执照上的注册地址")
            return true
        }
        if (creditCode.isNullOrBlank()) {
            showToast("请输入统一社会信用代码")
            return true
        }
        if (capital.isNullOrBlank()) {
            showToast("请如实填写注册资本")
            return true
        }
        if (businessLicensePicUrlId.isBlank()) {
            showToast("请上传营业执照")
            return true
        }

        CompanyRepository.getDefault()?.updateCompany(companyId, companyName, legalPerson, registerAddress, creditCode, capital, businessLicensePicUrlId)
            ?.subscribe(Consumer {
                // Posts an empty payload under the "companyAuthSuc" tag so subscribers elsewhere
                // can react to the submission, before this screen closes.
                EventBus.getDefault().post("", "companyAuthSuc")
                CommonResultActivity.start(this, true, "提交成功", "正在审核...",
                    btnText = "完成", btnAction = "TAG_SUBMIT_COMPANY_AUTH", backAction = "TAG_SUBMIT_COMPANY_AUTH")
                finish()
            }, Consumer {
                showAPIError(it)
            })
        return false
    }

    /**
     * On API 23 and above, camera and storage permissions are requested at runtime; RxPermissions
     * emits true only when all three are granted. Below 23 they are granted at install, so
     * cropping starts directly.
     */
    fun selectPicture(type: UTCropManager.SourceType) {
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(object : DefaultObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        if (t) {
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

    /**
     * On success the cropped image's URI is turned into a File and uploaded; on failure only a
     * toast is shown, and the current picture and id stay unchanged.
     */
    private fun crop(type: UTCropManager.SourceType) {
        cropManager?.crop(this, null, type
                , UTCropManager.CropOption()
            , object : CropResultListener {
                override fun onSuccess(uri: Uri) {
                    upLoadFile(File(URI.create(uri.toString())))
                }

                override fun onFailure(reason: String) {
                    showToast("头像获取失败，请重试")
                }
            })
    }

    /**
     * Every activity result is forwarded to cropManager after the base handling, which is the path
     * by which the camera, gallery or crop result started in crop() comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        cropManager?.handleCropResult(requestCode, resultCode, data)
    }

    /**
     * On success the returned URL is shown in the license image view, and the attachment id is
     * kept for submit(); on error the field keeps its previous value.
     */
    private fun upLoadFile(file: File) {
        FileRepository.getDefault()?.upLoadPicture(file)?.subscribe(Consumer {
            GlideUtils.load(this, it.data.msg, ivSelectBusinessLicense)
            businessLicensePicUrlId = it.data.attachmentId
        }, Consumer {
            showAPIError(it)
        })
    }

    override fun getLayoutResID(): Int = R.layout.activity_company_auth

    /**
     * If the detail has no companyId, the form stays empty and both ids keep their defaults.
     * Otherwise the text fields, the license image and both ids are filled, so a resubmission can
     * reuse the stored license without a new upload.
     */
    override fun getData() {
        CompanyRepository.getDefault()?.detail?.subscribe(object : Consumer<BaseProtocol<CompanyDetailProtocol>> {
            override fun accept(it: BaseProtocol<CompanyDetailProtocol>?) {
                val company = it?.data
                if (company?.companyId.isNullOrEmpty()) {
                    return
                }
                etEnterpriseName.setText("${company?.companyName}")
                etLegalPerson.setText("${company?.name}")
                etEnterpriseAddress.setText("${company?.registerAddress}")
                etEnterpriseCode.setText("${company?.creditCode}")
                etEnterpriseCapital.setText("${company?.registeredAmount}")
                if (!company?.businessLicenseUrl.isNullOrEmpty()) {
                    GlideUtils.load(this@CompanyAuthActivity, company?.businessLicenseUrl, ivSelectBusinessLicense)
                }
                businessLicensePicUrlId = company?.urlId!!
                companyId = company?.companyId!!
            }
        }, Consumer {
            showToast(it.message)
        })
    }

    /**
     * The custom exit animation applies to every finish() call here, including the back button and
     * a successful submit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_bottom_out)
    }
}
