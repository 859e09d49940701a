/*
 * Extensions on session events that build a lecturer display name and an order-independent digest
 * of an event list.
 */
package ru.welvador.domain.model

import ru.welvador.extensions.sha512

val StudentSessionEvent.lecturerFullName: String
    get() = "${lecturerLastName} ${lecturerFirstName} $lecturerMiddleName"

fun List<StudentSessionEvent>.sha512(): String {
    // Sorting by the toString text first makes the same events in any order give the same digest.
    return sortedBy { it.toString() }.joinToString { it.toString() }.sha512()
}
