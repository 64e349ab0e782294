/*
 * Shows a service provider's homepage. The caller passes an id, name and avatar URL through start.
 * initViews draws the name and avatar straight from those extras and wires the clicks. getData
 * fetches the rest from CompanyRepository by that id. Each fetched image URL is loaded into its
 * thumbnail and also stored as that view's tag, where the click handlers read it to open
 * ShowPictureActivity with a shared-element transition.
 */
package com.selvivex.shigongbao.module.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.module.picture.ShowPictureActivity

import io.reactivex.functions.Consumer

class ServiceHomepageActivity : BaseDefaultActivity() {

    companion object {

        private const val INTENT_EXTRA_USER_ID = "intent_extra_user_id"
        private const val INTENT_EXTRA_NAME = "intent_extra_name"
        private const val INTENT_EXTRA_HEAD_URL = "intent_extra_head_url"
        private const val INTENT_EXTRA_DEVICE_TYPE = "intent_extra_device_type"

        @JvmStatic
        fun start(context: Context, userId: String, name: String?, headUrl: String?, deviceType: String? = "") {
            val intent = Intent(context, ServiceHomepageActivity::class.java)
                .putExtra(INTENT_EXTRA_USER_ID, userId)
                .putExtra(INTENT_EXTRA_NAME, name)
                .putExtra(INTENT_EXTRA_HEAD_URL, headUrl)
                .putExtra(INTENT_EXTRA_DEVICE_TYPE, deviceType)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_service_homepage
    }

    override fun initViews() {
        // With no head URL extra, the avatar load is skipped and ivHead keeps whatever the layout
        // gave it.
        intent.getStringExtra(INTENT_EXTRA_HEAD_URL)?.let {
            GlideUtils.loadAvatar(this, it, findViewById(R.id.ivHead))
        }

        // A missing name extra sets null text, which leaves the TextView empty.
        findViewById<TextView>(R.id.tvBusinessName).text = intent.getStringExtra(INTENT_EXTRA_NAME)
        RxClick.clicks(findViewById<ImageView>(R.id.ivBack),  {
            finish()
        })

        RxClick.clicks(findViewById<ImageView>(R.id.ivCer),  {
            // The transition name comes from R.string.transition_show_picture, so the opened
            // screen must give its image the same name for the thumbnail to animate into it.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ServiceHomepageActivity, findViewById<ImageView>(R.id.ivCer), getString(R.string.transition_show_picture))
            val bundle = Bundle()
            // The full-size URL is read from the view's tag, which getData fills once the service
            // info arrives (null before that). ShowPictureActivity receives it under the "uri" key.
            bundle.putString("uri", findViewById<ImageView>(R.id.ivCer).tag as String?)
            startActivity(
                Intent(this@ServiceHomepageActivity, ShowPictureActivity::class.java).apply {
                    putExtras(bundle)
                }, options.toBundle()
            )
        })

        RxClick.clicks(findViewById<ImageView>(R.id.ivDevice),  {
            // Same flow as the certificate thumbnail, but it passes the device photo URL kept in
            // ivDevice's tag.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ServiceHomepageActivity, findViewById<ImageView>(R.id.ivDevice), getString(R.string.transition_show_picture))
            val bundle = Bundle()
            bundle.putString("uri", findViewById<ImageView>(R.id.ivDevice).tag as String?)
            startActivity(
                Intent(this@ServiceHomepageActivity, ShowPictureActivity::class.java).apply {
                    putExtras(bundle)
                }, options.toBundle()
            )
        })
    }

    override fun getData() {
        val serviceId = intent.getStringExtra(INTENT_EXTRA_USER_ID)
        // A missing user id is sent as an empty string rather than skipping the request; if
        // CompanyRepository.default is null, no request is made and addDisposable receives null.
        addDisposable(CompanyRepository.default?.getServiceInfo(serviceId ?: "")
            ?.subscribe(Consumer {
                findViewById<TextView>(R.id.tvDeviceType).text = "驾驶设备:" + it.data.device
                // The tags are set before the Glide loads start, so a tap works even while the
                // pictures are still downloading.
                findViewById<ImageView>(R.id.ivCer).tag = it.data.operatorImageUrl
                findViewById<ImageView>(R.id.ivDevice).tag = it.data.goodsRealImageUrl

                // RoundedCorners takes a radius in pixels, so both thumbnails get 20 px corners
                // whatever the screen density.
                Glide.with(this)
                    .load(it.data.operatorImageUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                    .into(findViewById(R.id.ivCer))
                Glide.with(this)
                    .load(it.data.goodsRealImageUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                    .into(findViewById(R.id.ivDevice))
            }, Consumer {
                // On failure the thumbnails and device text are left unchanged and the error is
                // shown through showAPIError.
                showAPIError(it)
            }))
    }
}
