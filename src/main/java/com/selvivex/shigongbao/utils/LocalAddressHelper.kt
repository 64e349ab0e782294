/*
 * Persists the last chosen city and a short history of chosen cities as Gson JSON in shared
 * preferences. init must run first, because every accessor reads the stored context and an unset
 * lateinit throws. The history is kept newest-first, with no repeated city code.
 */
package com.selvivex.shigongbao.utils

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.shigongbao.bean.CityBean

/**
 * desc: 管理本地地址信息
 */
object LocalAddressHelper {

    /**
     * 上次选中的城市KEY
     */
    private const val KEY_LAST_SELECT_CITY = "last_select_city"
    /**
     * Key for the JSON list of previously chosen cities.
     */
    private const val KEY_SELECT_CITY_HISTORY = "last_select_city_history"

    /**
     * 初始化
     */
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        // The given context is held for the lifetime of this object.
        this.context = context
    }

    fun getLastSelectCity(): CityBean? {
        val json = SharePreferenceUtils.getString(context, KEY_LAST_SELECT_CITY, "")
        // If no city has been saved, the result is null rather than a default.
        return if (json.isNullOrEmpty())
            null
        else Gson().fromJson(json, CityBean::class.java)
    }

    fun setLastSelectCity(city: CityBean) {
        SharePreferenceUtils.putString(context, KEY_LAST_SELECT_CITY, Gson().toJson(city))
    }

    fun saveLocalSelectCity(city: CityBean) {
        val json = SharePreferenceUtils.getString(context, KEY_SELECT_CITY_HISTORY, "")
        if (json.isNullOrEmpty()) {
            SharePreferenceUtils.putString(context, KEY_SELECT_CITY_HISTORY, Gson().toJson(mutableListOf(city)))
        } else {
            // Gson builds the list as an ArrayList, which makes the cast to MutableList and the
            // in-place edits below work.
            val list = Gson().fromJson(json, object : TypeToken<List<CityBean>>() {}.type) as MutableList<CityBean>
            // The trim runs only when more than five entries are stored, and it drops just the
            // last one before insertion. Six stored entries become five, then six again once the
            // new city is added.
            if (list.size > 5)
                list.removeAt(list.size - 1)
            // If the city's code is already present, nothing is saved. The list keeps its order,
            // and the trim above is discarded.
            var bExist = false
            list.forEach {
                if (TextUtils.equals(it.code, city.code))
                    bExist = true
            }
            if (!bExist) {
                // The newest city goes to the front.
                list.add(0, city)
                SharePreferenceUtils.putString(context, KEY_SELECT_CITY_HISTORY, Gson().toJson(list))
            }
        }
    }

    fun getLocalSelectCity(): List<CityBean>? {
        val json = SharePreferenceUtils.getString(context, KEY_SELECT_CITY_HISTORY, "")
        // If no history is stored, the result is null, not an empty list.
        return if (json.isNullOrEmpty())
            null
        else Gson().fromJson(json, object : TypeToken<List<CityBean>>() {}.type) as List<CityBean>?
    }

}
