/*
 * Stores a lecturer's name parts, term date, department and optional schedule hash as a
 * Parcelable, with extension properties that format the name.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Lecturer(
    val id: String,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val termDate: Long,
    var departmentName: String,
    val scheduleHash: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that createFromParcel must read back identically;
     * reordering either side shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(firstName)
        writeString(middleName)
        writeString(lastName)
        writeLong(termDate)
        writeString(departmentName)
        writeString(scheduleHash)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Lecturer> {
            override fun createFromParcel(parcel: Parcel): Lecturer =
                Lecturer(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()
                )

            override fun newArray(size: Int): Array<Lecturer?> = arrayOfNulls(size)
        }
    }
}

val Lecturer.simpleName: String
    get() {
        // For last name Smith, first Anna and middle Lee this yields "Smith A. L."; an empty first
        // name also drops the middle initial, leaving trailing spaces.
        val firstInitialPart = firstName.firstOrNull()
            ?.let { "$it." } ?: ""
        val middleInitialPart = middleName.firstOrNull()
            ?.takeIf { firstInitialPart.isNotEmpty() }
            ?.let { "$it." } ?: ""
        return "$lastName $firstInitialPart $middleInitialPart"
    }

val Lecturer.initialsOfName: String
    get() = buildString {
        append(firstName.firstOrNull() ?: "")
        append('.')
        append(middleName.firstOrNull() ?: "")
        append('.')
    }

/**
 * Полное имя: фамилия, имя, отчество
 */
val Lecturer.fullName: String
    get() = "$lastName $firstName $middleName"
