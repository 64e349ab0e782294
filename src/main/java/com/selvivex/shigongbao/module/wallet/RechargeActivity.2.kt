package com.selvivex.shigongbao.module.wallet

import com.selvivex.shigongbao.R

/**
 * Substrings are checked top to bottom and the first match wins; any other name, including an
 * empty one, gets the default logo.
 */
fun getBankIcon(bankName: String): Int {
    return when {
        bankName.contains("招商") -> R.drawable.logo_zhaoshang
        bankName.contains("建设") -> R.drawable.logo_jianshe
        bankName.contains("农业") -> R.drawable.logo_nongye
        bankName.contains("工商") -> R.drawable.logo_gongshang
        bankName.contains("中国银行") -> R.drawable.logo_zhongguo
        else -> R.drawable.logo_bank_default
    }
}
