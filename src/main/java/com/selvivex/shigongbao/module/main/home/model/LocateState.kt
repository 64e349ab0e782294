/*
 * These are location-state codes. The State annotation lets lint limit annotated Ints to these
 * three values.
 */
package com.selvivex.shigongbao.module.main.home.model

import androidx.annotation.IntDef

object LocateState {
    const val LOCATING = 123//定位中
    const val SUCCESS = 132//定位成功
    const val FAILURE = 321//定位失败

    @IntDef(LOCATING, SUCCESS, FAILURE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class State
}
