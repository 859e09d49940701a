/*
 * Maps stored integer codes to term parts, falling back to BEFORE for any unknown code.
 */
package ru.welvador.domain.model

enum class TermPart(val value: Int) {
    BEFORE(1), AFTER(2);

    companion object {
        fun valueOfFromValue(termPart: Int): TermPart {
            return values().firstOrNull { it.value == termPart } ?: BEFORE
        }
    }
}
