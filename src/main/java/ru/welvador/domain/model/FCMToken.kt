/*
 * Bundles a token string with a device id and makes them Parcelable, writing token before
 * deviceId.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FCMToken(
    val token: String,
    val deviceId: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(deviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCMToken> {
        override fun createFromParcel(parcel: Parcel): FCMToken {
            // The reads must follow the write order. Both values are strings, so a mismatch would
            // not fail and would swap token and deviceId.
            return FCMToken(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FCMToken?> {
            return arrayOfNulls(size)
        }
    }

}
