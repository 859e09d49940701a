/*
 * Models one schedule day as a parcelable value, with a student variant holding day items and a
 * lecturer variant holding lecturer events. Each variant takes year, month and weekday from its
 * date by default, and sets isToday by comparing era, year, month and day-of-year with the current
 * time. Callers must pass the list and isFlat; every other field has a default.
 */
package ru.welvador.presentation.viewmodel

import android.os.Parcelable
import java.util.Calendar
import kotlinx.android.parcel.Parcelize
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.extensions.BooleanParcelable
import ru.welvador.extensions.toParcelable

sealed class ScheduleDay : Parcelable {
    abstract val date: Calendar
    abstract val year: Int
    /**
     * Calendar months start at zero, so a March date gives 2.
     */
    abstract val month: Int
    /**
     * The default is the weekday, not the day of the month; a Monday gives Calendar.MONDAY, which
     * is 2.
     */
    abstract val day: Int
    /**
     * Set once at construction, so the value stays the same after midnight passes.
     */
    abstract val isToday: BooleanParcelable
    abstract val isFlat: BooleanParcelable

    @Parcelize
    data class Student(
        override val date: Calendar = Calendar.getInstance(),
        val items: List<ScheduleStudentDayItem>,
        override val year: Int = date.get(Calendar.YEAR),
        override val month: Int = date.get(Calendar.MONTH),
        override val day: Int = date.get(Calendar.DAY_OF_WEEK),
        // True when the date falls on the current calendar day
        override val isToday: BooleanParcelable = Calendar.getInstance().let { now ->
            (date.get(Calendar.ERA) == now.get(Calendar.ERA)
                    && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
        }.toParcelable(),
        override val isFlat: BooleanParcelable,
    ) : ScheduleDay()

    /**
     * Uses the same defaults as Student.
     */
    @Parcelize
    data class Lecturer(
        override val date: Calendar = Calendar.getInstance(),
        val schedule: List<LecturerEvent>,
        override val year: Int = date.get(Calendar.YEAR),
        override val month: Int = date.get(Calendar.MONTH),
        override val day: Int = date.get(Calendar.DAY_OF_WEEK),
        // True when the date falls on the current calendar day
        override val isToday: BooleanParcelable = Calendar.getInstance().let { now ->
            (date.get(Calendar.ERA) == now.get(Calendar.ERA)
                    && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
        }.toParcelable(),
        override val isFlat: BooleanParcelable,
    ) : ScheduleDay()
}
