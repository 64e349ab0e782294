package com.selvivex.shigongbao.module.main.home.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 首页广告数据
 */
@Parcelize
data class BannerBean(val imgUrl: String, val url: String): Parcelable
