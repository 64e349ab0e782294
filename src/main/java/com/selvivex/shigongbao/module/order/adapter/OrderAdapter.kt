/*
 * Binds each order to an item row through BaseQuickAdapter. It fills the product, buyer, status
 * and amount views, and registers the card and its six action buttons as child click targets.
 * After the text is set, changeOptionButton maps the numeric status and the paid flag onto a set
 * of buttons. optionStatus then applies that set as visible or gone on all six buttons, so a
 * recycled row never keeps the buttons of its previous order when the status has a branch.
 */
package com.selvivex.shigongbao.module.order.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.ext.load
import com.selvivex.library.utils.GlideUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.Order
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible

class OrderAdapter(data: List<Order>) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order, data) {

    override fun convert(helper: BaseViewHolder, data: Order) {
        // The buttons are looked up once here and passed down, so the helper methods need no
        // holder.
        val btnPay = helper.getView<TextView>(R.id.btnPay)
        val btnCancel = helper.getView<TextView>(R.id.btnCancel)
        val btnCallService = helper.getView<TextView>(R.id.btnCallService)
        val btnSign = helper.getView<TextView>(R.id.btnSign)
        val btnBuyAgain = helper.getView<TextView>(R.id.btnBuyAgain)
        val btnWaitConfirm = helper.getView<TextView>(R.id.btnWaitConfirm)

        // Registering these ids sends taps on them to the adapter's item-child click listener,
        // where the handler tells them apart by view id. cl_order makes the whole card a target
        // too.
        helper.addOnClickListener(R.id.btnWaitConfirm)
        helper.addOnClickListener(R.id.btnPay)
        helper.addOnClickListener(R.id.btnCancel)
        helper.addOnClickListener(R.id.btnCallService)
        helper.addOnClickListener(R.id.btnSign)
        helper.addOnClickListener(R.id.btnBuyAgain)
        helper.addOnClickListener(R.id.cl_order)

        // Needs goods to be non-empty. An empty list throws IndexOutOfBoundsException. Only the
        // first item is shown.
        val productImage = helper.convertView?.findViewById<ImageView>(R.id.productImage)
        productImage?.load(data.goods[0].goodsImgUrl)
        helper.convertView?.findViewById<TextView>(R.id.productModel)?.let {
            it.text = data.goods[0].goodsModel.toString()
        }
        GlideUtils.loadAvatar(
            helper.itemView.context,
            data.headUrl,
            helper.convertView?.findViewById<ImageView>(R.id.userHeader)
        )

        helper.convertView?.findViewById<TextView>(R.id.userName)?.let {
            // A null or blank name shows empty text instead of "null" or whitespace.
            it.text = if (data.name.isNullOrBlank()) {
                ""
            } else {
                data.name
            }.toString()
        }
        // The label comes from orderStatusDesc, while the buttons follow the numeric orderStatus.
        // The two can disagree if the data does.
        helper.convertView?.findViewById<TextView>(R.id.orderStatus)?.let {
            it.text = data.orderStatusDesc.toString()
        }
        helper.convertView?.findViewById<TextView>(R.id.orderAmount)?.let {
            it.text = data.orderAmount.toString()
        }
        helper.convertView?.findViewById<TextView>(R.id.orderNum)?.let {
            // Puts the item count inside a fixed label. For example, num 3 gives "共3件".
            it.text = "共${data.num}件"
        }

        // The paid flag only matters for statuses 4 and 5. Every other status picks its buttons
        // from the status alone.
        changeOptionButton(btnPay, btnCancel, btnCallService, btnSign, btnBuyAgain, btnWaitConfirm, data.orderStatus, data.paid)
    }

    /**
     * Shows the action buttons that fit the order status and payment state.
     */
    private fun changeOptionButton(
        btnPay: TextView,
        btnCancel: TextView,
        btnCallService: TextView,
        btnSign: TextView,
        btnBuyAgain: TextView,
        btnWaitConfirm: TextView,
        orderStatus: Int,
        paid: Boolean
    ) {
        // Each branch passes a full set of six flags. A status with no branch, such as 7, falls to
        // the empty else, so the buttons keep whatever visibility the recycled view last had.
        when (orderStatus) {
            // Statuses 1 and 20 show only cancel. Statuses 2 and 40 show cancel together with call
            // service.
            1 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    false,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            2 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    true,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            // Statuses 3 and 10 show only call service, the same as status 5 when paid.
            3 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    false,
                    btnCallService,
                    true,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            4 -> {
                // For status 4 unpaid, pay and call service appear. Once paid, pay is replaced by
                // buy again, next to call service.
                if (!paid) {
                    optionStatus(
                        btnPay,
                        true,
                        btnCancel,
                        false,
                        btnCallService,
                        true,
                        btnSign,
                        false,
                        btnBuyAgain,
                        false,
                        btnWaitConfirm,
                        false
                    )
                } else {
                    optionStatus(
                        btnPay,
                        false,
                        btnCancel,
                        false,
                        btnCallService,
                        true,
                        btnSign,
                        false,
                        btnBuyAgain,
                        true,
                        btnWaitConfirm,
                        false
                    )
                }
            }

            5 -> {
                // For status 5, a paid order shows only call service, and an unpaid one hides all
                // six buttons.
                if (paid) {
                    optionStatus(
                        btnPay,
                        false,
                        btnCancel,
                        false,
                        btnCallService,
                        true,
                        btnSign,
                        false,
                        btnBuyAgain,
                        false,
                        btnWaitConfirm,
                        false
                    )
                } else {
                    optionStatus(
                        btnPay,
                        false,
                        btnCancel,
                        false,
                        btnCallService,
                        false,
                        btnSign,
                        false,
                        btnBuyAgain,
                        false,
                        btnWaitConfirm,
                        false
                    )
                }
            }

            // Status 6 is the only status that shows pay and cancel together.
            6 ->
                optionStatus(
                    btnPay,
                    true,
                    btnCancel,
                    true,
                    btnCallService,
                    false,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            10 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    false,
                    btnCallService,
                    true,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            20 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    false,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            // Status 30 is the only status that shows sign, alongside cancel and call service.
            30 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    true,
                    btnSign,
                    true,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            40 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    true,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    false
                )

            // Status 21 is the only status that shows wait-confirm, alongside cancel.
            21 ->
                optionStatus(
                    btnPay,
                    false,
                    btnCancel,
                    true,
                    btnCallService,
                    false,
                    btnSign,
                    false,
                    btnBuyAgain,
                    false,
                    btnWaitConfirm,
                    true
                )

            else -> {
            }
        }
    }

    /**
     * Applies one flag per button, calling visible() for true and gone() for false. Every call
     * therefore sets all six buttons, and none is left over from an earlier bind.
     */
    private fun optionStatus(
        btnPay: TextView, payVisible: Boolean,
        btnCancel: TextView, cancelVisible: Boolean,
        btnCallService: TextView, callServiceVisible: Boolean,
        btnSign: TextView, signVisible: Boolean,
        btnBuyAgain: TextView, buyAgainVisible: Boolean,
        btnWaitConfirm: TextView, waitConfirmVisible: Boolean
    ) {
        if (payVisible) {
            btnPay.visible()
        } else {
            btnPay.gone()
        }
        if (cancelVisible) {
            btnCancel.visible()
        } else {
            btnCancel.gone()
        }
        if (callServiceVisible) {
            btnCallService.visible()
        } else {
            btnCallService.gone()
        }
        if (signVisible) {
            btnSign.visible()
        } else {
            btnSign.gone()
        }
        if (buyAgainVisible) {
            btnBuyAgain.visible()
        } else {
            btnBuyAgain.gone()
        }
        if (waitConfirmVisible) {
            btnWaitConfirm.visible()
        } else {
            btnWaitConfirm.gone()
        }
    }
}
