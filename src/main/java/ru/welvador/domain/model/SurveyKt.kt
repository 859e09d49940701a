/*
 * Formats a full survey's date window as day.month.year text and joins name, dates, reason and
 * foreword into one info text.
 */
package ru.welvador.domain.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

val FullSurvey.start: String
    get() = format.format(Date(startDate))

val FullSurvey.end: String
    get() = format.format(Date(endDate))

/**
 * Parts are separated by blank lines; an empty or null reason is dropped entirely, and a null
 * foreword adds nothing.
 */
val FullSurvey.info: String
    get() = "$name\n\n" +
            "${start} - ${end}\n\n" +
            "${if (reason.isNullOrEmpty()) "" else "$reason\n\n"}" +
            "${foreword ?: ""}"
