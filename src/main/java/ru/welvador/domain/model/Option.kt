/*
 * Holds one answer option's id, name and score and parcels them as string, string, int. Question
 * writes and reads Options inline, so changing this order also breaks Question parceling.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Option(
    val id: String,
    val name: String,
    val score: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Option> {
        /**
         * Both strings are asserted non-null, so a parcel holding null there throws.
         */
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Option?> {
            return arrayOfNulls(size)
        }
    }
}
