/*
 * Debug screen listing named shortcuts in a RecyclerView, where tapping a row runs the action
 * stored with it. Each entry pairs a label with a lambda, and the adapter binds both from the
 * list. To add a shortcut, append another Item in the list initializer.
 */
package com.selvivex.shigongbao

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.module.auth.CompanyAuthActivity

class DebugActivity : AppCompatActivity() {

    private val list = mutableListOf<Item>().apply {
        // This is the blankj ActivityUtils, which takes no context argument, not
        // com.selvivex.library.utils.ActivityUtils.
        add(Item("实名认证页面") { ActivityUtils.startActivity(CompanyAuthActivity::class.java) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)

        val recyclerView: RecyclerView = findViewById(R.id.rv)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Allowed because rows never change the RecyclerView's own size, and the list is filled
        // only in its initializer.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = initAdapter()
    }

    private fun initAdapter(): BaseQuickAdapter<Item, BaseViewHolder> {
        return object : BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_debug, list) {
            override fun convert(holder: BaseViewHolder, item: Item) {
                holder.setText(R.id.debug_name, item.name)
                // The listener is set again on every bind, so a recycled row view always runs the
                // action of the item currently bound to it.
                holder.itemView.setOnClickListener {
                    item.action.invoke()
                }
            }

        }
    }

}
