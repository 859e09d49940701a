/*
 * Turns lecturer and student schedule events into Android CalendarContract event rows. Each
 * subclass picks the title, description, location, date and times from its event. The base class
 * then fixes the start and end instants to the Asia/Yekaterinburg zone and fills a ContentValues.
 * Regular events also get a weekly repeat rule when they have an end date.
 */
package ru.welvador.presentation.screen.settings.viewmodel

import android.content.ContentValues
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.model.shiftStartDate

/**
 * These constructor parameters are not kept as properties; only the initializers below read them.
 */
sealed class CalendarEvent(
    calendarId: Long,
    title: String,
    description: String,
    location: String,
    eventDate: Long,
    startTime: Long,
    endTime: Long,
){
    /**
     * The Triple holds the event, then the description text, then the location text; a null
     * eventDate falls back to the shift start date.
     */
    class StudentEventCalendar(
        calendarId: Long,
        event: Triple<StudentEvent, String, String>,
    ) : RegularEventCalendar(
        calendarId = calendarId,
        title = event.first.subjectName,
        description = event.second,
        location = event.third,
        eventDate = event.first.eventDate ?: event.first.shiftStartDate.timeInMillis,
        startTime = event.first.timeStart,
        endTime = event.first.timeEnd,
        weekNumber = event.first.weekNumber,
        untilDate = event.first.endDate
    )

    /**
     * Session events have no week number or end date, so they extend the base class directly and
     * get no RRULE.
     */
    class StudentSessionEventCalendar(
        calendarId: Long,
        event: Triple<StudentSessionEvent, String, String>,
    ) : CalendarEvent(
        calendarId = calendarId,
        title = event.first.subjectName,
        description = event.second,
        location = event.third,
        eventDate = event.first.eventDate,
        startTime = event.first.timeStart,
        endTime = event.first.timeEnd
    )

    /**
     * The description puts the event type and the group names on two lines; the location joins
     * room and building with a slash.
     */
    class LecturerEventCalendar(
        calendarId: Long,
        event: LecturerEvent,
    ) : RegularEventCalendar(
        calendarId = calendarId,
        title = event.subjectName,
        description = event.eventType + "\n" + event.groupNames,
        location = event.room + "/" + event.building,
        eventDate = event.eventDate ?: event.shiftStartDate.timeInMillis,
        startTime = event.timeStart,
        endTime = event.timeEnd,
        weekNumber = event.weekNumber,
        untilDate = event.endDate
    )

    class LecturerSessionEventCalendar(
        calendarId: Long,
        event: LecturerSessionEvent,
    ) : CalendarEvent(
        calendarId = calendarId,
        title = event.subjectName,
        description = event.eventType + "\n" + event.groupNames,
        location = event.room + "/" + event.building,
        eventDate = event.eventDate,
        startTime = event.timeStart,
        endTime = event.timeEnd
    )

    open class RegularEventCalendar(
        calendarId: Long,
        title: String,
        description: String,
        location: String,
        eventDate: Long,
        startTime: Long,
        endTime: Long,
        weekNumber: WeekNumber,
        untilDate: Long?,
    ) : CalendarEvent(
        calendarId = calendarId,
        title = title,
        description = description,
        location = location,
        eventDate = eventDate,
        startTime = startTime,
        endTime = endTime,
    ) {

        // This runs after the base initializers, so the inherited ContentValues already holds the
        // common columns and this adds to that same object.
        override val toContentValues = super.toContentValues.apply {
            // Without an end date the event is written once, with no repeat rule.
            if (untilDate != null) {
                // The event repeats every interval() weeks of weekNumber until untilDate, with
                // weeks starting on Monday.
                val rule = "FREQ=WEEKLY;INTERVAL=${weekNumber.interval()};" +
                        "UNTIL=${ dateFormat.format(untilDate) };" +
                        "WKST=MO"+";"

                put(CalendarContract.Events.RRULE, rule)
            }
        }
    }

    private val tz = TimeZone.getTimeZone("Asia/Yekaterinburg")
    /**
     * startTime is seconds, scaled to milliseconds. For example, 32400 s (9:00) gives eventDate +
     * 32,400,000 − 18,000,000 ms, taking off the zone's five-hour raw offset.
     */
    private val fullStartTime = eventDate + (startTime * 1000) - tz.rawOffset - tz.dstSavings
    private val fullEndTime = eventDate + (endTime * 1000) - tz.rawOffset - tz.dstSavings
    val dateFormat = SimpleDateFormat(
        "yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH
    )

    /**
     * This must come after tz and the full times, because property initializers run top to bottom.
     */
    open val toContentValues = ContentValues().apply {
        put(CalendarContract.Events.DTSTART, fullStartTime)
        put(CalendarContract.Events.DTEND, fullEndTime)
        put(CalendarContract.Events.TITLE, title)
        put(CalendarContract.Events.DESCRIPTION, description)
        put(CalendarContract.Events.CALENDAR_ID, calendarId)
        put(CalendarContract.Events.EVENT_TIMEZONE,tz.id)
        put(CalendarContract.Events.EVENT_LOCATION,location)
    }
}
