/*
 * Shows the user's bank cards from WalletRepository in a refreshable list and lets the user set
 * one as the default or unbind it. Tapping a card's layoutBackCard view opens BandCardOptDialog.
 * Setting a default calls the repository, then finishes with the card's name, number, id and phone
 * as the activity result. Unbinding asks for confirmation, deletes the card and reloads the first
 * page. A footer opens BindBankCardActivity, and an EventBus subscription reloads the list after a
 * successful bind, so registering in initViews is paired with unregistering in onDestroy.
 */
package com.selvivex.shigongbao.module.wallet

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.BankCardAdapter
import com.selvivex.shigongbao.data.printAPIError
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.protocol.BankCardProtocol
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.BandCardOptDialog
import com.selvivex.shigongbao.widget.CommonDialogUtil

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 银行卡
 */
class BankCardActivity : BaseRefreshActivity<BankCardProtocol.BankCardVOListBean>() {


    /**
     * Extra keys of the result Intent built in setSelected; a caller reading the result must use
     * these same keys.
     */
    companion object {
        //        当前Activty返回
        const val BANK_NAME = "bankName"// 银行名称
        const val BANK_CARD_NUMBER = "bankCardNumber"// 银行卡号
        const val BANK_CARD_ID = "bankCardId"// 标识id
        const val PHONE = "phone"// 手机号
    }

    /**
     * Inflated once on first use, so every adapter made by getCurrentAdapter gets this same footer
     * view.
     */
    private val footer: View by lazy {
        LayoutInflater.from(this).inflate(
            R.layout.layout_add_bank_card_footer,
            null
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        // The whole card list comes from one request in getData, so loading more pages is turned
        // off.
        smartRefreshLayout?.setEnableLoadMore(false)
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                view?.let {
                    // Only the card body opens the option dialog; other child views and a null
                    // view do nothing.
                    if (it.id == R.id.layoutBackCard) {
                        showDialog(adapter, position)
                    }
                }
            }

        })
    }

    /**
     * position is captured when the dialog opens and read again in each callback, so the item used
     * is whatever sits at that index when the user chooses.
     */
    private fun showDialog(adapter: BaseQuickAdapter<*, *>, position: Int) {
        val dialog = BandCardOptDialog(this).setChoiceListener(object : BandCardOptDialog.OnSelectCallBack {
            override fun onSetDefault() {
                (adapter.getItem(position) as BankCardProtocol.BankCardVOListBean)?.let {
                    setDefaultCard(it)
                }
            }

            override fun onDelete() {
                (adapter.getItem(position) as BankCardProtocol.BankCardVOListBean)?.let {
                    // A card with no number is skipped; otherwise its last four characters, e.g.
                    // 1234 from a number ending in 1234, go into the confirmation text.
                    if (it.bankCardNo.isNullOrBlank()) return
                    val tailNumber = it.bankCardNo.substring(it.bankCardNo.length - 4, it.bankCardNo.length)
                    CommonDialogUtil.showDialog(this@BankCardActivity, "解绑提示",
                            "是否确认解绑${it.bankName}(尾号$tailNumber)的银行卡?", "取消", "确定",object :CommonDialogUtil.OnDialogClickListener{
                        override fun onClickPositiveButton() {
                            // Only the positive button unbinds; the negative one just closes the
                            // dialog.
                            deleteCard(it.bankCardId)
                        }

                        override fun onClickNegativeButton() {
                        }

                    })
                }
            }

        })
        dialog.showDialog()
    }

    override fun getCustomEmptyView(): View? {
        return null
    }

    protected override fun getEmptyView(emptyImage: Int, text: String): View? {
        return null
    }

    /**
     * Hands the chosen card back to the caller with RESULT_OK and closes this screen.
     */
    private fun setSelected(cardBean: BankCardProtocol.BankCardVOListBean) {
        val intent = Intent()
        intent.putExtra(BANK_NAME, cardBean.bankName)
        intent.putExtra(BANK_CARD_NUMBER, cardBean.bankCardNo)
        intent.putExtra(BANK_CARD_ID, cardBean.bankCardId)
        intent.putExtra(PHONE, cardBean.phone)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setDefaultCard(cardBean: BankCardProtocol.BankCardVOListBean) {
        // Both the success and the error branch end in setSelected, so the card is returned either
        // way; only the toast or the error print differs.
        WalletRepository.getDefault()?.setDefaultBank(cardBean.bankCardId)?.subscribe({
            showToast("设置成功")
            setSelected(cardBean)
        }, {
            printAPIError(this, it)
            setSelected(cardBean)
        })
    }

    private fun deleteCard(bankCardId: String) {
        WalletRepository.getDefault()?.deleteBank(bankCardId)?.subscribe({
            showToast("解绑成功")
            // Reloads from the first page so the unbound card leaves the list.
            getData(FIRST_PAGE)
        }, {
            showAPIError(this, it)
        })
    }

    override fun requestData() {
    }

    override fun getData(page: Int) {
        // The page argument is not sent to the repository; a null card list is replaced by an
        // empty one, so the empty message shows.
        WalletRepository.getDefault()?.getBankList()?.subscribe({
            if (it.data?.bankCardVOList != null) {
                fillData(it.data?.bankCardVOList, "还没有添加银行卡")
            } else {
                fillData(ArrayList(), "还没有添加银行卡")
            }
        }, {
            showAPIError(this, it)
            // On failure the list is cleared and a pull-to-refresh hint is shown.
            fillData(ArrayList(), "数据获取失败，下拉刷新试试")
        })
    }

    /**
     * The adapter starts empty and getData fills it; the footer's click handler is set each time
     * an adapter is made.
     */
    override fun getCurrentAdapter(): BaseQuickAdapter<BankCardProtocol.BankCardVOListBean, BaseViewHolder> {
        footer.onClick {
            start(BindBankCardActivity::class.java)
        }
        return BankCardAdapter(ArrayList()).apply {
            this.addFooterView(footer)
        }
    }

    /**
     * Runs on the main thread for events with this tag; the event payload is not read.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "bindBankCardSuc")
    fun onBankCardBound(event: Any) {
        getData(FIRST_PAGE)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the bus holds no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
