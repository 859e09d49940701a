/*
 * Pairs a country id with its name and makes it Parcelable; CREATOR reads the id and then the
 * name, the order in which writeToParcel writes them.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Country(val id: String, val name: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel) = Country(
                parcel.readString(),
                parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Country?>(size)
    }
}
