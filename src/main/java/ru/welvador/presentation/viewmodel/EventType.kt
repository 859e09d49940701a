/*
 * Maps three event kinds to display names; valueOfFromTypeName resolves a name back to its kind.
 */
package ru.welvador.presentation.viewmodel

enum class EventType(val typeName: String) {
    LECTURE("Лекции"),
    PRACTICE("Практические занятия и семинары"),
    LABORATORY("Лабораторные занятия");

    companion object {
        /**
         * Linear search over values(); any unmatched name throws IllegalArgumentException rather
         * than returning null.
         */
        fun valueOfFromTypeName(typeName: String): EventType {
            return values().find { it.typeName == typeName } ?: throw IllegalArgumentException("`typeName = $typeName` is incorrect")
        }
    }
}
