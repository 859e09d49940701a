/*
 * Maps integer subgroup codes onto enum constants.
 */
package ru.welvador.domain.model

enum class Subgroup(val value: Int){
    BOTH(0), ONE(1), TWO(2);

    companion object{
        fun valueOfFromValue(subgroup: Int): Subgroup {
            // Unknown codes fall back to BOTH, so 5 maps to BOTH.
            return values().firstOrNull { it.value == subgroup } ?: BOTH
        }
    }
}
