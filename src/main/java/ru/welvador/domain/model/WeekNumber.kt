/*
 * Enum of week choices, each with a stored value (1, 2, 0), a zero-based offset from number() and
 * a step from interval().
 */
package ru.welvador.domain.model

enum class WeekNumber(val value: Int) {
    FIRST(1),
    SECOND(2),
    BOTH(0);

    fun number(): Int {
        return when (this) {
            FIRST -> 0
            SECOND -> 1
            // BOTH has no offset and steps by 1, so every week matches.
            BOTH -> -1
        }
    }

    fun interval(): Int {
        return when (this) {
            FIRST -> 2
            SECOND -> 2
            BOTH -> 1
        }
    }

    companion object {
        /**
         * Linear scan over the stored values; any other input, such as 3, throws.
         */
        fun valueOfFromValue(weekNumber: Int): WeekNumber {
            for (number in values()) {
                if (number.value == weekNumber)
                    return number
            }
            throw IllegalArgumentException("`weekNumber = $weekNumber` is incorrect")
        }
    }
}
