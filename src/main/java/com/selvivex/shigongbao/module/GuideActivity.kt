/*
 * Builds a three-page swipeable introduction and hands the pages to the banner view. Each page is
 * an inflated banner layout filled with an image, a title and a subtitle taken by the same index.
 * A page-change listener shows the entry button only while the last page is selected. Clicking
 * that button opens the login screen and closes this one.
 */
package com.selvivex.shigongbao.module

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.viewpager.widget.ViewPager

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.login.LoginActivity

import kotlinx.android.synthetic.main.activity_welcome.*

class GuideActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_welcome
    }

    override fun getData() {
    }

    override fun initViews() {
        // The three arrays are read by the same index, so they must stay the same length and
        // order; a longer images array would overrun titles and subtitles.
        val images = intArrayOf(R.mipmap.icon_guide_3, R.mipmap.icon_guide_1, R.mipmap.icon_guide_2)
        val titles = arrayOf("智能算法引擎", "设备租赁便捷", "施工现场直播")
        val subtitles = arrayOf("为您匹配最优服务商", "下单呼叫随时到达", "全程追溯监管")
        val views = ArrayList<View>()
        for ((index, image) in images.withIndex()) {
            // The page is inflated with no parent so that the banner can attach it. The layout's
            // root layout parameters are not applied at this point.
            val page = View.inflate(this, R.layout.layout_guide_banner, null)
            page.findViewById<ImageView>(R.id.iv).setImageResource(image)
            page.findViewById<TextView>(R.id.tv1).text = titles[index]
            page.findViewById<TextView>(R.id.tv2).text = subtitles[index]
            views.add(page)
        }
        bga_welcome.setData(views)

        bga_welcome.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The target index comes from images.size, so it follows the array length. With
                // three images only position 2 shows the entry, and positions 0 and 1 hide it.
                // isInvisible uses INVISIBLE rather than GONE, so the button keeps its space and
                // the layout does not shift between pages.
                layoutEntry.isInvisible = position != images.size - 1
            }
        })
        RxClick.clicks(layoutEntry, object : OnClickListener {
            override fun onClick(v: View?) {
                // Finishing here means that pressing back from the login screen does not return to
                // the guide.
                start(LoginActivity::class.java)
                finish()
            }
        })
    }
}
