/*
 * Holds a group record with term and schedule metadata and makes it Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order. The nullable changedDate travels behind
 * a presence flag, while isModified is a nested Parcelable stored with its class name.
 */
package ru.welvador.domain.model

import android.os.Parcel
import android.os.Parcelable

import ru.welvador.extensions.BooleanParcelable

/** Группа. */
data class Group(
    /** Идентификатор. */
    val id: String,

    /** Идентификатор родительского факультета. */
    val facultyId: String,

    /** Название. */
    val name: String,

    /** Номер. */
    val number: Int,

    /** Номер курса. */
    val courseNumber: Int,

    /** Название формы обучения. */
    val studyForm: String,

    /** Начало семестра. */
    val termDate: Long,

    /** Время изменения расписания. */
    val changedDate: Long?,

    /** Номер семестра. */
    val termNumber: Int,

    /** Была ли модифицирована запись. */
    val isModified: BooleanParcelable = BooleanParcelable(false),

    /** Хэш расписания. */
    val scheduleHash: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(facultyId)
        parcel.writeString(name)
        parcel.writeInt(number)
        parcel.writeInt(courseNumber)
        parcel.writeString(studyForm)
        parcel.writeLong(termDate)
        // Parcel has no write call for a nullable long, so a 1 or 0 flag comes first. A null date
        // writes only 0, and the reader then skips readLong.
        if (changedDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(changedDate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(termNumber)
        // writeParcelable records the object's class, which readParcelable needs together with the
        // class loader supplied in createFromParcel.
        parcel.writeParcelable(isModified, flags)
        // Null scheduleHash is carried directly by writeString and readString.
        parcel.writeString(scheduleHash)
    }

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group {
            // Kotlin evaluates named arguments in the order they are written, so these inline
            // reads follow the write order. `!!` throws if a non-null field arrives as null.
            return Group(
                id = parcel.readString()!!,
                facultyId = parcel.readString()!!,
                name = parcel.readString()!!,
                number = parcel.readInt(),
                courseNumber = parcel.readInt(),
                studyForm = parcel.readString()!!,
                termDate = parcel.readLong(),
                changedDate = if (parcel.readInt() != 0) parcel.readLong() else null,
                termNumber = parcel.readInt(),
                isModified = parcel.readParcelable(Group::class.java.classLoader)!!,
                scheduleHash = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }
}
