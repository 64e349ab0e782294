/*
 * A single lazily built Retrofit, with Gson conversion and RxJava2 call adapters, backs every
 * getter here, and each getter creates a fresh service proxy from it. Callers go through
 * getDefault, which by default also shows the global loading dialog before returning the shared
 * instance, so a caller that wants no dialog must pass false. The base URL is resolved once, when
 * the instance is first built, from a system property or from Url.
 */
package com.selvivex.shigongbao.data.retrofit

import android.os.Looper

import com.selvivex.shigongbao.constant.Url
import com.selvivex.shigongbao.data.service.AddressService
import com.selvivex.shigongbao.data.service.CompanyService
import com.selvivex.shigongbao.data.service.CouponService
import com.selvivex.shigongbao.data.service.EvaluateService
import com.selvivex.shigongbao.data.service.FileService
import com.selvivex.shigongbao.data.service.HomeService
import com.selvivex.shigongbao.data.service.InstallmentService
import com.selvivex.shigongbao.data.service.InvoiceService
import com.selvivex.shigongbao.data.service.LeaseService
import com.selvivex.shigongbao.data.service.OrderService
import com.selvivex.shigongbao.data.service.ProjectService
import com.selvivex.shigongbao.data.service.SettingService
import com.selvivex.shigongbao.data.service.TaxService
import com.selvivex.shigongbao.data.service.UserService
import com.selvivex.shigongbao.data.service.VersionService
import com.selvivex.shigongbao.data.service.WalletService
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.widget.loading.GlobalLoading

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the service APIs on one Retrofit. A request whose service marks it with the header
 * "token:true" is sent with the stored login token in that header instead.
 */
class RetrofitHelper private constructor() {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The token is read when each request is sent, so a login after the client was built
            // still applies. A request without the marker, or with any value other than true,
            // passes unchanged.
            chain.proceed(if (request.header(TOKEN) == "true")
                request.newBuilder().header(TOKEN, AccountManager.getDefault().token).build()
            else request)
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun getUserApi(): UserService = retrofit.create(UserService::class.java)
    fun getOrderApi(): OrderService = retrofit.create(OrderService::class.java)
    fun getAddressApi(): AddressService = retrofit.create(AddressService::class.java)
    fun getCompanyApi(): CompanyService = retrofit.create(CompanyService::class.java)
    fun getCouponApi(): CouponService = retrofit.create(CouponService::class.java)
    fun getHomeApi(): HomeService = retrofit.create(HomeService::class.java)
    fun getInvoiceApi(): InvoiceService = retrofit.create(InvoiceService::class.java)
    fun getProjectApi(): ProjectService = retrofit.create(ProjectService::class.java)
    fun getSettingApi(): SettingService = retrofit.create(SettingService::class.java)
    fun getTaxApi(): TaxService = retrofit.create(TaxService::class.java)
    fun getVersionApi(): VersionService = retrofit.create(VersionService::class.java)
    /**
     * These property forms behave like the get functions above: each read makes a new proxy.
     */
    val deviceApi: LeaseService get() = retrofit.create(LeaseService::class.java)
    val walletApi: WalletService get() = retrofit.create(WalletService::class.java)
    val evaluateApi: EvaluateService get() = retrofit.create(EvaluateService::class.java)
    val fileApi: FileService get() = retrofit.create(FileService::class.java)
    val installmentApi: InstallmentService get() = retrofit.create(InstallmentService::class.java)

    companion object {
        private const val TOKEN = "token"

        // by lazy builds the helper on first use and is synchronised by default, so only one
        // instance exists across threads.
        private val instance by lazy { RetrofitHelper() }

        /**
         * showLoading shows the global loading dialog (on the main thread), which ResponseMapper or
         * interceptError dismisses.
         */
        @JvmStatic
        fun getDefault(showLoading: Boolean = true): RetrofitHelper {
            if (showLoading) {
                // Off the main thread the show is posted to it, so the dialog may appear after
                // this method returns.
                if (Looper.myLooper() == Looper.getMainLooper()) GlobalLoading.getInstances().show()
                else AndroidSchedulers.mainThread().scheduleDirect { GlobalLoading.getInstances().show() }
            }
            return instance
        }

        /** The system property "backend.url", else Url's BASE_IP (private there, so read by reflection). */
        fun baseUrl(): String {
            val url = System.getProperty("backend.url")
                ?: Url::class.java.getDeclaredField("BASE_IP").apply { isAccessible = true }.get(null) as String
            // A trailing slash is added because Retrofit's baseUrl rejects a URL whose path does
            // not end in one; for example, a path ending in api gains a slash.
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
