/*
 * Backs a ViewPager with fragments and tab titles kept in two parallel lists that setData replaces
 * together. The page count comes from the titles, so both lists must match in length because
 * getItem and getPageTitle index them by the same position.
 */
package com.selvivex.shigongbao.module.order.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OrderTabAdapter : FragmentPagerAdapter {
    var fragments: MutableList<Fragment> = mutableListOf()
    var tabs: MutableList<String> = mutableListOf()

    constructor(fm: FragmentManager) : super(fm)

    fun setData(fragments: List<Fragment>, tabs: List<String>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.tabs.clear()
        this.tabs.addAll(tabs)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The id follows the fragment instance, not the position, so passing new fragments to setData
     * gives new ids.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position]
    }

    /**
     * Returns the first index whose title equals label, or -1 when none matches.
     */
    fun getPosition(label: String): Int {
        for ((index, tab) in tabs.withIndex()) {
            if (tab == label) {
                return index
            }
        }
        return -1
    }

}
