/*
 * Declares submitting answers for a survey chosen by id and integer type, with a Boolean outcome.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.Answer

interface SurveyWriter {
    @Throws(IOException::class)
    fun writeSurveyAnswers(surveyId: String, surveyType: Int, answers: List<Answer>): Boolean
}
