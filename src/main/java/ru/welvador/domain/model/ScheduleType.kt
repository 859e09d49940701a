/*
 * Two schedule kinds, where valueOfOrNull returns null instead of throwing for any unmatched name.
 */
package ru.welvador.domain.model

enum class ScheduleType {
    STUDENT, LECTURER;

    companion object {
        fun valueOfOrNull(value: String) = try {
            valueOf(value)
        } catch (e: Exception) {
            null
        }
    }
}
