/*
 * Holds one answer to a question, with optional chosen option ids and free text, and makes it
 * Parcelable. writeToParcel writes id, questionId, optionIds and text in that order, and CREATOR
 * reads them back in the same order, so both sides must change together.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Answer(val id: String = "", val questionId: String, var optionIds: List<String>? = null, var text: String? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(questionId)
        parcel.writeStringList(optionIds)
        parcel.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<Answer> {
        override fun createFromParcel(parcel: Parcel) = Answer(
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Answer?>(size)
    }
}
