/*
 * Builds the wallet and bank-card requests and returns each server reply as an RxJava Observable.
 * A single WalletRepository is created lazily with double-checked locking and has one method per
 * endpoint. Methods that take arguments pack them into a JSONObject, turn it into a request body
 * with createRequestBody, call the matching walletApi method on RetrofitHelper, and pass the
 * result through transform. The repository keeps no state besides its own instance, so calls can
 * be made in any order.
 */
package com.selvivex.shigongbao.data.repository

import android.text.TextUtils
import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.protocol.BankCardProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CardTypeProtocol
import com.selvivex.shigongbao.protocol.DefaultCardProtocol
import com.selvivex.shigongbao.protocol.PayResultProtocol
import com.selvivex.shigongbao.protocol.RechargeProtocol
import com.selvivex.shigongbao.protocol.ServiceFeeProtocol
import com.selvivex.shigongbao.protocol.WalletDetailProtocol
import com.selvivex.shigongbao.protocol.WithDrawProtocol
import io.reactivex.Observable
import org.json.JSONObject

class WalletRepository private constructor(){
    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * outside the lock in getDefault.
         */
        @Volatile
        private var instance: WalletRepository? = null
        /**
         * The getter calls getDefault on every read. Without the JvmName, the JVM getter for
         * default would be getDefault(), which clashes with the function of that name.
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        fun getDefault(): WalletRepository {
            // The outer check skips locking once the instance exists. The inner check stops two
            // threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(WalletRepository::class.java) {
                    if (instance == null) {
                        instance = WalletRepository()
                    }
                }
            }
            // The instance cannot be null here, because the block above assigns it whenever it was
            // null.
            return instance!!
        }
    }

    fun addMember():Observable<BaseProtocol<Any>>{
        return RetrofitHelper.getDefault().walletApi.addMember().transform()
    }

    fun sendCaptcha():Observable<BaseProtocol<Any>>{
        return RetrofitHelper.getDefault().walletApi.sendCaptcha().transform()
    }
    /**
     * userId is read from AccountManager each time, so the captcha goes to whichever account is
     * current at call time.
     */
    fun sendPayCaptcha(type:Int):Observable<BaseProtocol<Any>>{
        val json = JSONObject()
        json.put("type",type)
        json.put("userId",AccountManager.getDefault().userId)
        return RetrofitHelper.getDefault().walletApi.sendPayCaptcha(json.createRequestBody()).transform()
    }

    fun bindBankCard(cardType: Int,bankNo: String,bankName:String,idCard:String,tranceNum:String,verificationCode:String,phone:String,validate:String,cvv2:String):Observable<BaseProtocol<Any>>{
        val json = JSONObject()
        json.put("bankNo",bankNo)
        json.put("bankName",bankName)
        json.put("cardType",cardType)
        json.put("idCard",idCard)
        json.put("phone",phone)
        json.put("tranceNum",tranceNum)
        json.put("verificationCode",verificationCode)
        // validate and cvv2 are sent only when they hold a non-blank character. For example, "" or
        // "   " leaves the key out rather than sending an empty value.
        if (!validate.isNullOrBlank()){
            json.put("validate",validate)
        }
        if (!cvv2.isBlank()){
            json.put("cvv2",cvv2)
        }
        return RetrofitHelper.getDefault().walletApi.bindBankCard(json.createRequestBody()).transform()
    }


    fun bindMobile(userId:String,verificationCode:String):Observable<BaseProtocol<Any>>{
        val json = JSONObject()
        json.put("userId",userId)
        json.put("verificationCode",verificationCode)
        return RetrofitHelper.getDefault().walletApi.bindMobile(json.createRequestBody()).transform()
    }

    /**
     * Every read of bankList calls getBankList again. The JvmName avoids a JVM clash with the
     * getBankList function, and the other Observable properties below do the same.
     */
    @get:JvmName("bankListObservable") val bankList get() = getBankList()

    fun getBankList(): Observable<BaseProtocol<BankCardProtocol>> {
       // This uses getDefault(false), as getWalletDetail does, while the other calls use the
       // no-argument form.
       return RetrofitHelper.getDefault(false).walletApi.getBankList().transform()
    }

    fun setDefaultBank(bankCardId:String):Observable<BaseProtocol<Any>>{
        val body = JSONObject()
        body.put("bankCardId",bankCardId)
        return RetrofitHelper.getDefault().walletApi.setDefaultBank(body.createRequestBody()).transform()
    }

    @get:JvmName("defaultBankObservable") val defaultBank get() = getDefaultBank()

    fun getDefaultBank():Observable<BaseProtocol<DefaultCardProtocol>>{
        return RetrofitHelper.getDefault().walletApi.getDefaultBank().transform()
    }

    fun deleteBank(bankCardId:String):Observable<BaseProtocol<Any>>{
        val json = JSONObject()
        json.put("bankCardId",bankCardId)
        return RetrofitHelper.getDefault().walletApi.deleteBank(json.createRequestBody()).transform()
    }

    fun sendBindCardCaptcha(bankNo:String,userName:String,phone:String,idCard:String,cvv2:String,validate:String):Observable<BaseProtocol<String>>{
        val json = JSONObject()
        json.put("userName",userName)
        json.put("bankNo",bankNo)
        json.put("phone",phone)
        json.put("idCard",idCard)
        json.put("cvv2",cvv2)
        // Unlike bindBankCard, this method always puts cvv2 and validate, even when they are
        // blank.
        json.put("validate",validate)
        return RetrofitHelper.getDefault().walletApi.sendBindCardCaptcha(json.createRequestBody()).transform()
    }

    @get:JvmName("allCanDrawObservable") val allCanDraw get() = getAllCanDraw()

    /**
     * The Observable carries a Double amount inside BaseProtocol.
     */
    fun getAllCanDraw():Observable<BaseProtocol<Double>>{
        return RetrofitHelper.getDefault().walletApi.getAllCanDraw().transform()
    }

    fun withDraw(recordAmount:Double,withdrawBankCardId:String):Observable<BaseProtocol<WithDrawProtocol>>{
        val json = JSONObject()
        json.put("recordAmount",recordAmount)
        json.put("withdrawBankCardId",withdrawBankCardId)
        // remark is a fixed string on every withdrawal and is not taken from the caller.
        json.put("remark","示例提现")
        return RetrofitHelper.getDefault().walletApi.withDraw(json.createRequestBody()).transform()
    }

    @get:JvmName("serviceFreeObservable") val serviceFree get() = getServiceFree()

    fun getServiceFree():Observable<BaseProtocol<ServiceFeeProtocol>>{
        val json  = JSONObject()
        // tradeType is always 3, so callers cannot ask for the fee of any other trade type.
        json.put("tradeType",3)
        return RetrofitHelper.getDefault().walletApi.getServiceFree(json.createRequestBody()).transform()
    }


    @get:JvmName("walletBalanceObservable") val walletBalance get() = getWalletBalance()

    fun getWalletBalance():Observable<BaseProtocol<Double>>{
        return RetrofitHelper.getDefault().walletApi.getWalletBalance().transform()
    }

    fun getWalletDetail(pageNum:Int):Observable<BaseProtocol<WalletDetailProtocol>>{
        val json = JSONObject()
        json.put("pageNum",pageNum)
        // The page size is fixed at 12. If pages count from 1, pageNum 2 covers entries 13 to 24.
        json.put("pageSize",12)
        return RetrofitHelper.getDefault(false).walletApi.getWalletDetail(json.createRequestBody()).transform()
    }

    fun recharge(payMethod: Int,amount:Double,bankCardId:String):Observable<BaseProtocol<RechargeProtocol>>{
        val body = JSONObject()
        body.put("payMethod",payMethod)
        body.put("amount",amount)
        // TextUtils.isEmpty is true only for null or "". A whitespace-only id such as " " is still
        // sent, unlike the isBlank checks in bindBankCard.
        if (!TextUtils.isEmpty(bankCardId)){
            body.put("bankCardId",bankCardId)
        }
        // userId comes from the current account rather than from a parameter, as in
        // sendPayCaptcha.
        body.put("userId",AccountManager.getDefault().userId)
        return RetrofitHelper.getDefault().walletApi.recharge(body.createRequestBody()).transform()
    }


    fun queryPayStatus(orderId:String,type:Int):Observable<BaseProtocol<PayResultProtocol>>{
        val body = JSONObject()
        body.put("orderId",orderId)
        body.put("type",type)
        // orderId and type are passed unchanged, so callers must supply the type that matches the
        // order, such as the one used when it was created.
        return RetrofitHelper.getDefault().walletApi.queryPayStatue(body.createRequestBody()).transform()
    }

    fun payConfirm(bizOrderNo: String,verificationCode: String,tradeNo: String,tradeType: Int):Observable<BaseProtocol<Any>>{
        val body = JSONObject()
        body.put("bizOrderNo",bizOrderNo)
        body.put("verificationCode",verificationCode)
        body.put("tradeNo",tradeNo)
        body.put("tradeType",tradeType)
        // All four fields are always put, so empty strings are sent as empty values.
        return RetrofitHelper.getDefault().walletApi.payConfirm(body.createRequestBody()).transform()
    }

    fun getCardType(cardNo:String):Observable<BaseProtocol<CardTypeProtocol>>{
        val body = JSONObject()
        body.put("cardNo",cardNo)
        // The card number is sent on its own, which lets a caller look up the card type before
        // calling bindBankCard.
        return RetrofitHelper.getDefault().walletApi.getCardType(body.createRequestBody()).transform()
    }
}
