/*
 * Mutable app-initialization request that carries the user source and device identifiers.
 */
package com.selvivex.shigongbao.bean

class AppInitRequest {
    var userSource = 0//用户来源
    var imei = ""//设备imei
    var androidId = ""//Android设备专用
    var oaid = ""
}
