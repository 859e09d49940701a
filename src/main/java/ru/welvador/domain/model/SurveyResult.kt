/*
 * Groups the answers submitted for one survey, identified by id and type.
 */
package ru.welvador.domain.model

data class SurveyResult(
    val surveyId: String,
    val surveyType: Int,
    val answers: List<Answer>,
)
