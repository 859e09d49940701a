/*
 * Parcelable record of one session event for a student, carrying its term, subject, date and time
 * span, location, lecturer name parts and group, so it can travel in Android bundles.
 */
package ru.welvador.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StudentSessionEvent(
    val id: String,
    val termNumber: Int = 0,
    val eventType: String,
    val subjectName: String,
    val eventDate: Long,
    val timeStart: Long,
    val timeEnd: Long,
    val room: String,
    val building: String,
    val lecturerId: String = "",
    val lecturerFirstName: String,
    val lecturerMiddleName: String,
    val lecturerLastName: String,
    val groupId: String,
): Parcelable
