/*
 * Keeps one flat list of rows that mixes String section titles with CityBean cities, and a single
 * adapter backed by plain TextViews draws it. initViews draws the recent cities at once. getData
 * then rebuilds the list from the repository with the hot cities and the groups by initial.
 * Tapping a city records it as recent and hands it back to the caller.
 */
package com.selvivex.shigongbao.module.main

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.CityBean
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.utils.LocalAddressHelper

/**
 * Picks the service city: recently chosen cities (LocalAddressHelper), the hot cities and all service cities
 * by initial from /city/list. The choice goes back as RESULT_OK with the CityBean under "data".
 */
class CityPickerActivity : BaseDefaultActivity() {

    // A String row is a section title, a CityBean row a city.
    private val rows = mutableListOf<Any>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_city_picker
    }

    override fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvCity)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CityAdapter()
        // Shows the saved recent cities before the network answer arrives; with none saved, the
        // list starts empty.
        showCities(emptyList(), emptyList())
    }

    override fun getData() {
        addDisposable(AddressRepository.getDefault().getServiceCity()
            .subscribe({
                // Each group becomes its initial, a String and so a title row, followed by its
                // cities; a group "B" with two cities gives three rows. A null data keeps the
                // current rows.
                it.data?.let { data -> showCities(data.hot, data.cityList.flatMap { group -> listOf(group.init) + group.cities }) }
            }, { showAPIError(it) })
        )
    }

    private fun showCities(hot: List<CityBean>, all: List<Any>) {
        // Rows are rebuilt from scratch, so the call from getData replaces the first list instead
        // of adding to it.
        rows.clear()
        // A null or empty recent list adds no title row at all.
        LocalAddressHelper.getLocalSelectCity()?.takeIf { it.isNotEmpty() }?.let {
            rows.add("最近访问")
            rows.addAll(it)
        }
        if (hot.isNotEmpty()) {
            rows.add("热门城市")
            rows.addAll(hot)
        }
        rows.addAll(all)
        // The adapter is looked up again instead of being held in a field; initViews sets it
        // before its own first call here.
        findViewById<RecyclerView>(R.id.rvCity).adapter?.notifyDataSetChanged()
    }

    private fun selectCity(city: CityBean) {
        // Saved before returning, so this city is listed under the recent title the next time the
        // picker opens.
        LocalAddressHelper.saveLocalSelectCity(city)
        setResult(RESULT_OK, Intent().putExtra("data", city))
        finish()
    }

    private inner class CityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 12dp converted to pixels; at density 3 this gives 36 px on each side.
            val padding = (12 * resources.displayMetrics.density).toInt()
            textView.setPadding(padding, padding, padding, padding)
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val textView = holder.itemView as TextView
            val row = rows[position]
            if (row is CityBean) {
                textView.text = row.name
                textView.setBackgroundColor(Color.WHITE)
                // The listener is set again on every bind because a recycled view may have shown a
                // title row before.
                textView.setOnClickListener { selectCity(row) }
            } else {
                textView.text = row.toString()
                textView.setBackgroundColor(Color.parseColor("#F5F5F5"))
                // Clears any listener left by a city row that used this view earlier, so tapping a
                // title selects nothing.
                textView.setOnClickListener(null)
            }
        }
    }
}
