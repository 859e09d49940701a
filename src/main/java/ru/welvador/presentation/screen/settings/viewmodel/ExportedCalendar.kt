/*
 * Links a user calendar and account to the schedule exported into it and the IDs of the inserted
 * events.
 */
package ru.welvador.presentation.screen.settings.viewmodel

import ru.welvador.domain.model.ScheduleType

data class ExportedCalendar(
    val userCalendar: UserCalendar,
    val account: CalendarAccount,
    val type: ScheduleType,
    val scheduleId: String,
    val scheduleName: String,
    val eventIds: List<Long>,
)
