/*
 * Wraps the location client for one-shot, high-accuracy fixes, delivered either to a listener or
 * through an Observable. init must run before any request, because the context field is lateinit
 * and every request builds its client from it. Each request overwrites the shared client and
 * option fields, so after several requests the fields hold only the latest pair.
 */
package com.selvivex.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.reactivex.Observable

object LocationHelper {
    private lateinit var context: Context
    private lateinit var mlocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context rather than the caller's, so the stored reference does not
        // hold on to any activity that was passed in.
        this.context = context.applicationContext
    }

    @JvmStatic
    fun requestLocation(): Observable<AMapLocation> {
        // Each subscription starts a new one-shot request; the emitter never completes, so one
        // onNext is expected. Disposing the subscription destroys the client its request made.
        return Observable.create { emitter ->
            requestLocation(AMapLocationListener {
                emitter.onNext(it)
            })
            emitter.setCancellable(mlocationClient::onDestroy)
        }
    }

    /**
     * Builds a fresh client and option on every call instead of reusing earlier ones, so each call
     * is an independent single fix with its own listener.
     */
    fun requestLocation(listener: AMapLocationListener) {
        //初始化定位
        mlocationClient = AMapLocationClient(context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位回调监听
        mlocationClient.setLocationListener(listener)

        //设置是否只定位一次,默认为false
        mLocationOption.isOnceLocation = true
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mlocationClient.setLocationOption(mLocationOption)
        mlocationClient.startLocation()
    }
}
