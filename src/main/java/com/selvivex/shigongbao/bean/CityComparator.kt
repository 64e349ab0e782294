package com.selvivex.shigongbao.bean

class CityComparator : Comparator<CityBean> {
    override fun compare(p0: CityBean?, p1: CityBean?): Int {
        // Only the first character is compared. A null bean or a null or empty initial sorts as "a".
        val s1: String = p0?.initial?.takeIf { it.isNotEmpty() }?.let {
            it.substring(0, 1)
        } ?: "a"
        val s2 = p1?.initial?.takeIf { it.isNotEmpty() }?.let {
            it.substring(0, 1)
        } ?: "a"
        return s1.compareTo(s2)
    }
}
