/*
 * Holds a numbered question with its flags, answer options and score, and parcels it. Options are
 * nested by writing their count and then each Option in turn. createFromParcel reads the count and
 * builds that many Options from the same parcel, so the field order in writeToParcel and
 * createFromParcel must stay identical.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Question(
    val id: String,
    val name: String,
    val number: Int,
    val isMultiSelect: Boolean,
    val isOptional: Boolean,
    val isSimple: Boolean,
    val options: List<Option>,
    val score: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Question> {

        override fun createFromParcel(parcel: Parcel): Question {
            return Question(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                MutableList(parcel.readInt()) { Option.createFromParcel(parcel) },
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(number)
        parcel.writeInt(if (isMultiSelect) 1 else 0)
        parcel.writeInt(if (isOptional) 1 else 0)
        parcel.writeInt(if (isSimple) 1 else 0)
        // The count must come before the options and score must follow them. Reading score earlier
        // would consume an option's data.
        parcel.writeInt(options.size)
        options.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(score)
    }
}
