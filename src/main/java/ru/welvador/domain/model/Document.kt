/*
 * Pairs a file name with file content held as a string and makes the pair Parcelable, writing
 * fileName and then file.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Document(
    val fileName: String,
    val file: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(file)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Document> {
        override fun createFromParcel(parcel: Parcel): Document {
            // Reads follow the write order. Because both fields are strings, swapping the reads
            // would quietly exchange name and content.
            return Document(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }

}
