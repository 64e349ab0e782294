/*
 * Shows a two-tab message screen: a ViewPager holds an EaseUI conversation list and a
 * NoticeFragment, and the tab layout is bound to the pager so its tabs come from the adapter. The
 * adapter creates both fragments once in its constructor and returns the same instances whenever a
 * page is asked for. Tapping a conversation opens a chat through ChatUtils with that
 * conversation's id.
 */
package com.selvivex.shigongbao.module.message

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.hyphenate.easeui.ui.EaseConversationListFragment
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.utils.ChatUtils
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseDefaultActivity() {
    override fun getLayoutResID() = R.layout.activity_message
    override fun initViews() {
        // Setting the adapter before setupWithViewPager lets the tabs be built at once from
        // getCount and getPageTitle.
        vpOrderList.adapter = MyViewPagerAdapter(this@MessageActivity, supportFragmentManager)
        tbOrderType.setupWithViewPager(vpOrderList)
    }

    override fun getData() {
    }

    class MyViewPagerAdapter(activity: Activity, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Its size drives getCount, so indexes 0 and 1 line up with the two fragments returned by
         * getItem.
         */
        private val titleArray = arrayOf("会话", "通知")
        private var conversationListFragment: EaseConversationListFragment =EaseConversationListFragment()
        private val noticeFragment =NoticeFragment()
        init {
            // The listener is set in init, right after the fragment is created, so it is in place
            // before the page is shown; the constructor's activity is captured for starting the
            // chat.
            conversationListFragment.setConversationListItemClickListener { conversation ->
                //传入参数
                ChatUtils.getInstance().chat(activity, "", conversation.conversationId())
            }
        }
        override fun getItem(i: Int): Fragment {
            // Any index other than 0 returns the notice fragment; with a count of 2 that is only
            // index 1.
            return if (i==0){
                    conversationListFragment
                }else{
                noticeFragment
            }
        }

        override fun getCount(): Int {
            return titleArray.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titleArray[position]
        }
    }
}
