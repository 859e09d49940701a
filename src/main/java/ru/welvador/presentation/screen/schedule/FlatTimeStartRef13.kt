/*
 * Keeps a private reference to the timeStart property, cast so any receiver type reads or sets a
 * nullable String.
 */
package ru.welvador.presentation.screen.schedule

import kotlin.reflect.KMutableProperty1

import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

@Suppress("UNCHECKED_CAST")
private val timeStartRef = ScheduleStudentDayItem::timeStart as KMutableProperty1<Any?, String?>
