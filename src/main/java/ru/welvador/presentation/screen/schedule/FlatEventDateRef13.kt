/*
 * Keeps a private reference to the eventDate property, cast so any receiver type reads or sets a
 * nullable Long.
 */
package ru.welvador.presentation.screen.schedule

import kotlin.reflect.KMutableProperty1

import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

@Suppress("UNCHECKED_CAST")
private val eventDateRef = ScheduleStudentDayItem::eventDate as KMutableProperty1<Any?, Long?>
