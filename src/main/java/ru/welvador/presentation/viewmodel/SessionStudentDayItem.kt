/*
 * Holds one session day entry for a student: subject, date, time span, event type and a list of
 * student session events. It turns the entry into an Android Parcel and back again. writeToParcel
 * and the Parcel constructor must use the same field order, and the event list is stored as a
 * count followed by each event.
 */
package ru.welvador.presentation.viewmodel

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.parcelableCreator
import ru.welvador.domain.model.StudentSessionEvent

data class SessionStudentDayItem(
    var subjectName: String,
    var eventDate: Long,
    var timeStart: String,
    var timeEnd: String,
    var eventType: String,
    var schedule: ArrayList<StudentSessionEvent>
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. A null string throws a
     * NullPointerException through the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<StudentSessionEvent>().apply {
            // Reads the count that writeToParcel wrote, then reads that many events in turn. A
            // count of zero gives an empty list.
            val length = parcel.readInt()
            for (i in 0 until length) add(parcelableCreator<StudentSessionEvent>().createFromParcel(parcel) as StudentSessionEvent)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subjectName)
        parcel.writeLong(eventDate)
        parcel.writeString(timeStart)
        parcel.writeString(timeEnd)
        parcel.writeString(eventType)
        parcel.writeInt(schedule.size)
        schedule.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SessionStudentDayItem> {
        override fun createFromParcel(parcel: Parcel): SessionStudentDayItem {
            return SessionStudentDayItem(parcel)
        }

        override fun newArray(size: Int): Array<SessionStudentDayItem?> {
            return arrayOfNulls(size)
        }
    }
}
