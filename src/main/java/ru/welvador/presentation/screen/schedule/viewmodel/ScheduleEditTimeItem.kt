/*
 * Couples a lesson slot with the week it belongs to, and parcels both by writing the slot's own
 * parcel layout followed by the week's enum name.
 */
package ru.welvador.presentation.screen.schedule.viewmodel

import android.os.Parcel
import android.os.Parcelable

import ru.welvador.domain.model.WeekNumber

data class ScheduleEditTimeItem(
    val scheduleEditTime: ScheduleEditTime,
    val weekNumber: WeekNumber
): Parcelable {
    private constructor(parcel: Parcel) : this(
        ScheduleEditTime.createFromParcel(parcel),
        enumValueOf<WeekNumber>(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The slot goes first because the parcel constructor reads it before the week name.
        scheduleEditTime.writeToParcel(parcel, 0)
        parcel.writeString(weekNumber.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScheduleEditTimeItem> {
        override fun createFromParcel(parcel: Parcel): ScheduleEditTimeItem {
            return ScheduleEditTimeItem(parcel)
        }

        override fun newArray(size: Int): Array<ScheduleEditTimeItem?> {
            return arrayOfNulls(size)
        }
    }
}
