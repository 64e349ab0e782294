/*
 * Flattens the grouped city response into one CityBean list, giving each city its group's init,
 * then sorts the list with CityComparator; a null cityList gives an empty list.
 */
package com.selvivex.shigongbao.bean

import java.util.Collections

fun ServiceCityListResponse.getAllCityList(): MutableList<CityBean> {
    val list = mutableListOf<CityBean>()
    if (this.cityList != null) {
        for (item in this.cityList!!) {
            for (item_city in item.cities) {
                val city = CityBean(code = item_city.code, name = item_city.name, initial = item.init)
                list.add(city)
            }
        }
    }
    //排序
    Collections.sort(list, CityComparator())
    return list
}
