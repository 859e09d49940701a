/*
 * Carries one student schedule entry and its nested StudentEvent list across Android Parcel
 * boundaries. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and CREATOR routes createFromParcel to that constructor.
 */
package ru.welvador.presentation.viewmodel

import android.os.Parcel
import android.os.Parcelable

import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.WeekNumber

data class ScheduleStudentDayItem(
    var subjectName: String,
    var eventDate: Long?,
    var timeStart: String,
    var timeEnd: String,
    var weekNumber: WeekNumber,
    var weekDay: Int,
    var pairNumber: Int,
    var eventType: String,
    var schedule: ArrayList<StudentEvent>,
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.run { if (readInt() != 0) readLong() else null },
        parcel.readString()!!,
        parcel.readString()!!,
        WeekNumber.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        ArrayList<StudentEvent>().apply {
            // The list is stored as a count followed by each event, e.g. 2 then two StudentEvent
            // records read back in order.
            repeat(parcel.readInt()) {
                add(StudentEvent.CREATOR.createFromParcel(parcel))
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subjectName)
        eventDate?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        parcel.writeString(timeStart)
        parcel.writeString(timeEnd)
        parcel.writeString(weekNumber.name)
        parcel.writeInt(weekDay)
        parcel.writeInt(pairNumber)
        parcel.writeString(eventType)
        parcel.writeInt(schedule.size)
        schedule.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScheduleStudentDayItem> {
        override fun createFromParcel(parcel: Parcel): ScheduleStudentDayItem {
            return ScheduleStudentDayItem(parcel)
        }

        override fun newArray(size: Int): Array<ScheduleStudentDayItem?> {
            return arrayOfNulls(size)
        }
    }
}
