/*
 * Carries a notification's title, text, optional receiver, target group strings and end date
 * through a Parcel. Reads mirror the write order field by field.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class GroupNotificationRequest(
    val title: String,
    val text: String,
    val receiver: String?,
    val groups: List<String>,
    val endDate: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(receiver)
        // writeStringList stores the size and then each string, and createStringArrayList rebuilds
        // them as an ArrayList. It returns null only for a list written as null, which the
        // non-null field rules out.
        parcel.writeStringList(groups)
        parcel.writeString(endDate)
    }

    companion object CREATOR : Parcelable.Creator<GroupNotificationRequest> {
        override fun createFromParcel(parcel: Parcel): GroupNotificationRequest {
            return GroupNotificationRequest(
                title = parcel.readString()!!,
                text = parcel.readString()!!,
                receiver = parcel.readString(),
                groups = parcel.createStringArrayList()!!,
                endDate = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GroupNotificationRequest?> {
            return arrayOfNulls(size)
        }
    }
}
