/*
 * Shows a bottom sheet that lists invoice headers and reports which one the user confirmed. show
 * stores the listener, resets the selection and builds a fresh adapter before opening. Row taps
 * only update selectedPoistion; the confirm click closes the sheet and passes that index to the
 * listener. Closing with the close icon reports nothing.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.base.BaseBottomDialog
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.module.invoice.adapter.InvoiceBottomDialogAdapter
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead

class InvoiceHeadBottomDialog(var context: Context) : BaseBottomDialog(context) {
    private lateinit var iv_close: ImageView
    private lateinit var btn_confirm: Button
    private lateinit var recyclerView: RecyclerView
    private var onConfirmClickListener: OnItemClickListener? = null
    private var adapter: InvoiceBottomDialogAdapter? = null
    /**
     * show() sets this to 0, the row the new adapter marks, so confirming without tapping a row
     * reports the first item.
     */
    private var selectedPoistion = 0

    override fun getLayoutId() = R.layout.dialog_invoice_head_bottom

    override fun initView(view: View) {
        iv_close = view.findViewById(R.id.iv_close)
        btn_confirm = view.findViewById(R.id.btn_confirm)
        recyclerView = view.findViewById(R.id.recyclerView)

        RxClick.clicks(iv_close, object : OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
            }
        })

        RxClick.clicks(btn_confirm, object : OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
                onConfirmClickListener?.onClick(view, selectedPoistion)
            }
        })
    }

    private fun initRecyclerView(list: List<InvoiceHead>) {
        // toMutableList copies the caller's list, so the adapter holds its own list and each show
        // starts from exactly the rows given.
        adapter = InvoiceBottomDialogAdapter(list.toMutableList())
        adapter?.setOnItemClickListener { position ->
            selectedPoistion = position
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // An empty list leaves confirm disabled, so index 0 is never reported for a list that has
        // no first row.
        btn_confirm.isEnabled = list.isNotEmpty()
    }

    fun show(list: List<InvoiceHead> = emptyList(), onConfirmClickListener: OnItemClickListener?) {
        this.onConfirmClickListener = onConfirmClickListener
        // Reset before the new adapter is built, so a row chosen during an earlier show does not
        // carry into this one.
        selectedPoistion = 0
        initRecyclerView(list)
        showDialog()
    }
}
