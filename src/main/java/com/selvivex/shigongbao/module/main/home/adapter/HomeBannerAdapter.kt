/*
 * Supplies BannerBean items to the banner library's BannerAdapter, which holds the list and calls
 * onCreateHolder and then onBindView for each page. Each page inflates view_home_banner and uses
 * Glide to load the item's imgUrl into its ImageView, center-cropped and rounded with a 30 px
 * radius.
 */
package com.selvivex.shigongbao.module.main.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.main.home.model.BannerBean
import com.youth.banner.adapter.BannerAdapter

/**
 * 首页Banner adapter
 */
class HomeBannerAdapter(mData: List<BannerBean>) : BannerAdapter<BannerBean, HomeBannerAdapter.ViewHolder>(mData) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_home_banner, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindView(holder: ViewHolder, data: BannerBean, position: Int, size: Int) {
        val options = RequestOptions()
        options.transform(CenterCrop(),RoundedCorners(30))
        Glide.with(holder.imageView.context).load(data.imgUrl).apply(options).into(holder.imageView)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The ImageView is found once, when the holder is created, so binding a page does not
         * search the view tree again.
         */
        val imageView: ImageView = itemView.findViewById(R.id.bannerImg)
    }

}
