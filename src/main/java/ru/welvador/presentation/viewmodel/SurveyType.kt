/*
 * Groups surveys as upcoming or current; each subclass sets type to false or true.
 */
package ru.welvador.presentation.viewmodel

import ru.welvador.domain.model.Survey

sealed class SurveyType(val type: Boolean) {
    abstract val items: List<Survey>

    data class Upcoming(override val items: List<Survey>) : SurveyType(false)
    data class Current(override val items: List<Survey>) : SurveyType(true)
}
