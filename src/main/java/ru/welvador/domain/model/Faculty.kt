/*
 * Describes a faculty by id, full name and short name, and makes it Parcelable by writing the
 * three strings in declaration order.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Faculty(
    val id: String,
    val name: String,
    val shortName: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(shortName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Faculty> {
        override fun createFromParcel(parcel: Parcel): Faculty {
            // The !! on each read relies on the Parcel having been written by writeToParcel, where
            // no field can be null.
            return Faculty(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Faculty?> {
            return arrayOfNulls(size)
        }
    }

}
