/*
 * Holds one lesson slot (day, start and end time, pair number) with optional items for the first
 * and second week, and flattens it to and from an Android Parcel. writeToParcel and the private
 * parcel constructor must use the same order: day, both times, pair number, then for each week
 * item a presence flag followed by the item only when it is present.
 */
package ru.welvador.presentation.screen.schedule.viewmodel

import android.os.Parcel
import android.os.Parcelable

import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

class ScheduleEditTime(
    val day: Int,
    val timeStart: String,
    val timeEnd: String,
    val pairNumber: Int,
    var firstWeekItem: ScheduleStudentDayItem? = null,
    var secondWeekItem: ScheduleStudentDayItem? = null,
): Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() != 0) ScheduleStudentDayItem.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ScheduleStudentDayItem.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(day)
        parcel.writeString(timeStart)
        parcel.writeString(timeEnd)
        parcel.writeInt(pairNumber)
        // Writes 1 and then the item, or only 0, so the reader knows whether item data follows.
        if (firstWeekItem != null) {
            parcel.writeInt(1)
            firstWeekItem!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (secondWeekItem != null) {
            parcel.writeInt(1)
            secondWeekItem!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScheduleEditTime> {
        override fun createFromParcel(parcel: Parcel): ScheduleEditTime {
            return ScheduleEditTime(parcel)
        }

        override fun newArray(size: Int): Array<ScheduleEditTime?> {
            return arrayOfNulls(size)
        }
    }
}
