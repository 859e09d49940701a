/*
 * Parcelable record of one lecturer session event, with a digest over a list of events.
 */
package ru.welvador.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ru.welvador.extensions.sha512

@Parcelize
data class LecturerSessionEvent(
    val id: String,
    val groupId: String,
    val termNumber: Int = 0,
    val eventType: String,
    val subjectName: String,
    val eventDate: Long,
    val timeStart: Long,
    val timeEnd: Long,
    val room: String,
    val building: String,
    val groupNames: List<String>,
    val lecturerId: String,
) : Parcelable

/**
 * Sorting by toString makes the joined text, and so the hash, independent of list order.
 */
fun List<LecturerSessionEvent>.sha512() =
    this.sortedBy { it.toString() }.joinToString() {
        it.toString()
    }.sha512()
