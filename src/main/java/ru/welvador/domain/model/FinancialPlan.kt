/*
 * Pairs a planned date stored as a Long with a payment sum stored as a Double, and makes it
 * Parcelable by writing the Long first and then the Double.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FinancialPlan(
    val planDate: Long,
    val paySum: Double
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(planDate)
        parcel.writeDouble(paySum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FinancialPlan> {
        override fun createFromParcel(parcel: Parcel): FinancialPlan {
            // Reads must mirror the write order: one long, then one double.
            return FinancialPlan(
                parcel.readLong(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<FinancialPlan?> {
            return arrayOfNulls(size)
        }
    }

}
