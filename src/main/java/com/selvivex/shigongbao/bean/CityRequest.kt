package com.selvivex.shigongbao.bean

/**
 * A GPS position to look up its city.
 */
class CityRequest {
    var lat = 0.0
    var lng = 0.0
}
