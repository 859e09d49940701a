/*
 * Value-equality record of a subset of LecturerEvent fields, including nullable eventDate, usable
 * as a key.
 */
package ru.welvador.domain.model

data class LecturerEventKey(
    val subjectName: String,
    val timeStart: Long,
    val weekNumber: WeekNumber,
    val weekDay: Int,
    val termNumber: Int,
    val termPart: TermPart,
    val room: String,
    val pairNumber: Int,
    val eventType: String,
    val eventDate: Long?
)
