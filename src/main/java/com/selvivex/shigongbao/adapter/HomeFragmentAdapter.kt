/*
 * Supplies a view pager with fragment pages and their tab titles, held in two parallel lists that
 * setData replaces together.
 */
package com.selvivex.shigongbao.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomeFragmentAdapter (fm: FragmentManager) :FragmentPagerAdapter(fm){

    var fragments: MutableList<Fragment> = mutableListOf()

    var tabs: MutableList<String> = mutableListOf()

    /**
     * Replaces both lists in place without notifying the pager, so callers must call
     * notifyDataSetChanged for the change to show.
     */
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
     * FragmentPagerAdapter tags its cached fragments by this id, so a new fragment instance at the
     * same position gets a new tag.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    /**
     * The page count is taken from tabs, while getItem indexes fragments with the same position.
     */
    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position]
    }

    /**
     * Returns the index of the first tab equal to label, or -1 when there is none.
     */
    fun getPosition(label: String): Int {
        tabs.forEachIndexed { index, s ->
          if (s==label) return index
        }
        return -1
    }
}
