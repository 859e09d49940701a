/*
 * Wraps a single Boolean so it can travel through a Parcel, for example inside a Bundle.
 * writeToParcel writes the value as one byte, 1 or 0. The secondary constructor, which CREATOR
 * calls, reads that one byte back, so writing and reading must stay in step.
 */
package ru.welvador.extensions

import android.os.Parcel
import android.os.Parcelable

data class BooleanParcelable(val value: Boolean) : Parcelable {
    /**
     * Any nonzero byte reads as true, so a written 1 gives true and 0 gives false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (value) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<BooleanParcelable> {
        override fun createFromParcel(parcel: Parcel): BooleanParcelable {
            return BooleanParcelable(parcel)
        }

        override fun newArray(size: Int): Array<BooleanParcelable?> {
            return arrayOfNulls(size)
        }
    }

}
