/*
 * Holds one page of InvoiceOrderInfo records with its pages and current counts, and packs it by
 * hand into a Parcel. The records list is written after a presence flag, then its size, then each
 * record, and createFromParcel must read these back in the same order.
 */
package com.selvivex.shigongbao.module.invoice.model

import android.os.Parcel
import android.os.Parcelable

data class InvoiceOrder(
    val pages: Int,
    val current: Int,
    val records: List<InvoiceOrderInfo>?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pages)
        parcel.writeInt(current)
        // Two records write the ints 1, 2, then each record. A null list writes only 0 and no
        // size.
        if (records != null) {
            parcel.writeInt(1)
            parcel.writeInt(records.size)
            for (record in records) {
                record.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<InvoiceOrder> {
        override fun createFromParcel(parcel: Parcel): InvoiceOrder {
            return InvoiceOrder(
                pages = parcel.readInt(),
                current = parcel.readInt(),
                records = if (parcel.readInt() != 0) {
                    ArrayList<InvoiceOrderInfo>().apply {
                        val size = parcel.readInt()
                        repeat(size) {
                            // Each record is read by InvoiceOrderInfo's own CREATOR, which must
                            // match the layout its writeToParcel produced above.
                            add(InvoiceOrderInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<InvoiceOrder?> {
            return arrayOfNulls(size)
        }
    }
}
