/*
 * Links a student to a pension number and an optional document, checks that number's control
 * digits, and parcels itself. validate strips non-digits, then controlSum weights the first nine
 * digits. checkSum reduces that sum to the value that the last two digits must equal.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.ceil

data class Pension(
    val id: String,
    val studentId: String,
    var pension: String?,
    val documentId: String?,
    val document: Document?
) : Parcelable {

    /**
     * Returns only number characters of [pension]
     */
    fun getDigitText() : String {
        return pension?.filter { it.isDigit() } ?: ""
    }

    /**
     * Exactly 11 digits must remain after filtering, so separators such as spaces or dashes are
     * ignored. A null pension becomes an empty string and fails.
     */
    fun validate() : Boolean {
        if (getDigitText().length != 11) {
            return false
        }

        val controlSum = controlSum(getDigitText().substring(0, 9))

        return controlSum == getDigitText().substring(9, 11).toInt()
    }

    private fun controlSum(code: String): Int {
        var i = 0
        val sum = code.map {
            // Weights run from 9 down to 1. For 112233445 the sum is 9+8+14+12+15+12+12+8+5 = 95.
            val result = it.toString().toInt() * (code.length - i)
            i++
            result
        }.sum()

        return checkSum(sum)
    }

    /**
     * Sums under 100 are kept, and 100 or 101 give 0. Larger sums are taken modulo 101 and checked
     * again, so 405 becomes 1, which matches trailing digits 01.
     */
    private fun checkSum(totalSum: Int): Int =
        when {
            totalSum < 100 -> totalSum
            totalSum <= 101 -> 0
            else -> checkSum(ceil(totalSum % 101.0).toInt())
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(studentId)
        parcel.writeString(pension)
        parcel.writeString(documentId)
        // A 1/0 presence flag comes before the document, so createFromParcel knows whether to read
        // one.
        document?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pension> {
        override fun createFromParcel(parcel: Parcel): Pension {
            return Pension(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it != 0) (Document.CREATOR.createFromParcel(parcel)) else null }
            )
        }

        override fun newArray(size: Int): Array<Pension?> {
            return arrayOfNulls(size)
        }
    }
}
