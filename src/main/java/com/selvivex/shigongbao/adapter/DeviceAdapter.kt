/*
 * Binds each device association row: owner label, avatar, device tag, and four action controls
 * whose visibility follows the association status. Taps on those four controls are reported
 * through the base adapter's child-click listener, keyed by view id.
 */
package com.selvivex.shigongbao.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.GlideUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.DeviceProtocol

class DeviceAdapter(data: List<DeviceProtocol.DeviceAssociateVOListBean>) :
    BaseQuickAdapter<DeviceProtocol.DeviceAssociateVOListBean, BaseViewHolder>(R.layout.item_device, data) {

    override fun convert(helper: BaseViewHolder, data: DeviceProtocol.DeviceAssociateVOListBean) {
        helper.addOnClickListener(R.id.iv_unbind_pop)
        helper.addOnClickListener(R.id.btnDelete)
        helper.addOnClickListener(R.id.btnWatch)
        helper.addOnClickListener(R.id.btnWorkRecord)

        // Falls back to the phone number when the user name is null, empty or whitespace.
        helper.setText(
            R.id.tvDeviceOwner, if (data.targetUserName.isNullOrBlank()) {
                data.targetPhone
            } else {
                data.targetUserName
            }
        )

        // Only a null avatar uses the circle-cropped app logo; any other value, including an empty
        // one, is passed to GlideUtils.
        if (data.targetUserAvatar == null) {
            Glide
                .with(mContext)
                .load(mContext.getDrawable(R.mipmap.ic_logo))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(helper.getView<ImageView>(R.id.ivDevicePic))
        } else {
            GlideUtils.loadAvatar(mContext, data.targetUserAvatar, helper.getView<ImageView>(R.id.ivDevicePic))
        }
        helper.setText(R.id.tvDeviceName, data.deviceTag)

        val btnWatch: Button = helper.getView(R.id.btnWatch)
        val ivUnbindPop: ImageView = helper.getView(R.id.iv_unbind_pop)
        val btnDelete: Button = helper.getView(R.id.btnDelete)
        val btnWorkRecord: Button = helper.getView(R.id.btnWorkRecord)
        // Status 1 shows only the unbind control. Status 2 shows unbind and work record, plus
        // watch for a live device. Status 3 shows only the delete button. Any other status changes
        // no visibility, so the row keeps whatever its recycled view last had.
        when (data.associateStatus) {
            1 -> {
                ivUnbindPop.visibility = View.VISIBLE
                btnWatch.visibility = View.GONE
                btnDelete.visibility = View.GONE
                btnWorkRecord.visibility = View.GONE
            }
            2 -> {
                btnDelete.visibility = View.GONE
                btnWorkRecord.visibility = View.VISIBLE
                ivUnbindPop.visibility = View.VISIBLE
                if (data.isLive) {
                    btnWatch.visibility = View.VISIBLE
                } else {
                    btnWatch.visibility = View.GONE
                }
            }
            3 -> {
                ivUnbindPop.visibility = View.GONE
                btnDelete.visibility = View.VISIBLE
                btnWatch.visibility = View.GONE
                btnWorkRecord.visibility = View.GONE
            }
        }
    }


}
