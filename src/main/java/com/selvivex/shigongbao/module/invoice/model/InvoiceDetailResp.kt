/*
 * Carries one invoice's details between Android components through a Parcel. writeToParcel writes
 * every field in a fixed order, and the order list goes in as a count followed by each
 * InvoiceOrderInfo record. Creator.createFromParcel reads the values back in that same order and
 * rebuilds the object, and CREATOR exposes that Creator to the framework. Any field that is added,
 * moved or retyped must be changed in both methods together.
 */
package com.selvivex.shigongbao.module.invoice.model

import android.os.Parcel
import android.os.Parcelable

data class InvoiceDetailResp(
    val address: String = "", // string	是	收票地址
    val amount: String = "", // 开票总金额 number	是 开票总金额
    val bankName: String = "", // 开户银行 string	是
    val bankNo: String = "", // 银行账号 string	是
    val companyAddress: String = "", // 开票公司地址 string	是
    val companyName: String = "", // 公司名称 string	是
    val createTime: String = "", // 申请时间 string	是 申请时间
    val headType: Int = 0, // 抬头类型 int	是 1 公司，0 个人
    val invoiceHeadId: String = "", // 开票抬头ID string	否
    var invoiceId: String = "", // 发票ID string	是
    val orderList: List<InvoiceOrderInfo> = listOf(), // 开票列表 array<InvoiceOrderInfo>	是 开票列表
    val reason: String = "", // 拒绝原因 string	是 拒绝原因
    val remark: String = "", // 开票备注 string	是
    val telephone: String = "", // 电话 string	是
    val uscc: String = "", // 统一社会信用代码/纳税人识别号 string	是
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(amount)
        dest.writeString(bankName)
        dest.writeString(bankNo)
        dest.writeString(companyAddress)
        dest.writeString(companyName)
        dest.writeString(createTime)
        dest.writeInt(headType)
        dest.writeString(invoiceHeadId)
        dest.writeString(invoiceId)
        // The count goes before the elements so the reader knows how many records follow, e.g. two
        // orders write 2 and then two records.
        dest.writeInt(orderList.size)
        // Each order is written with flags 0, whatever flags this call received.
        orderList.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(reason)
        dest.writeString(remark)
        dest.writeString(telephone)
        dest.writeString(uscc)
    }

    class Creator : Parcelable.Creator<InvoiceDetailResp> {
        override fun createFromParcel(source: Parcel): InvoiceDetailResp {
            // Reads must match the write order exactly, because a mismatch shifts every later
            // field; !! throws if a null string is read.
            val address = source.readString()!!
            val amount = source.readString()!!
            val bankName = source.readString()!!
            val bankNo = source.readString()!!
            val companyAddress = source.readString()!!
            val companyName = source.readString()!!
            val createTime = source.readString()!!
            val headType = source.readInt()
            val invoiceHeadId = source.readString()!!
            val invoiceId = source.readString()!!
            val orderListSize = source.readInt()
            // List(size) runs the lambda once per index in order, so each InvoiceOrderInfo record
            // is read in turn, and a count of 0 gives an empty list.
            val orderList = List(orderListSize) {
                InvoiceOrderInfo.CREATOR.createFromParcel(source)
            }
            val reason = source.readString()!!
            val remark = source.readString()!!
            val telephone = source.readString()!!
            val uscc = source.readString()!!

            return InvoiceDetailResp(
                address = address,
                amount = amount,
                bankName = bankName,
                bankNo = bankNo,
                companyAddress = companyAddress,
                companyName = companyName,
                createTime = createTime,
                headType = headType,
                invoiceHeadId = invoiceHeadId,
                invoiceId = invoiceId,
                orderList = orderList,
                reason = reason,
                remark = remark,
                telephone = telephone,
                uscc = uscc
            )
        }

        override fun newArray(size: Int): Array<InvoiceDetailResp?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvoiceDetailResp> = Creator()
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
