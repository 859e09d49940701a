/*
 * Carries a department's id, its faculty id, and its full and short names. It writes them to a
 * Parcel as four strings in that order, and createFromParcel reads them back in the same order.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Department(
    val id: String,
    val facultyId: String,
    val name: String,
    val shortName: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(facultyId)
        parcel.writeString(name)
        parcel.writeString(shortName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Department> {
        override fun createFromParcel(parcel: Parcel): Department {
            // Each read is forced non-null with !!, which matches the non-null strings that
            // writeToParcel wrote.
            return Department(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Department?> {
            return arrayOfNulls(size)
        }
    }

}
