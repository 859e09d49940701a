/*
 * Holds one notification's author, receiver, text, start and end times and read/incoming flags,
 * and passes it between Android components as a Parcelable. A Parcel carries no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order.
 * isRead is the only mutable field.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Notification(
    val id: String,
    val author: String?,
    val receiver: String?,
    val title: String,
    val text: String,
    val creationDate: Long,
    val endDate: Long,
    var isRead: Boolean,
    val isIncoming: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(author)
        parcel.writeString(receiver)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeLong(creationDate)
        parcel.writeLong(endDate)
        // Booleans are written as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isRead) 1 else 0)
        parcel.writeInt(if (isIncoming) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            // id, title and text are asserted non-null, so a null in those slots throws; author
            // and receiver may be null.
            return Notification(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }
}
