/*
 * Implements SurveyWriter by sending one survey's answers through SurveyApi and returning the
 * Boolean data field of the response.
 */
package ru.welvador.data.survey

import ru.welvador.domain.model.Answer
import ru.welvador.domain.source.SurveyWriter
import java.io.IOException

class CloudSurveyWriter(private val surveyApi: SurveyApi) : SurveyWriter {

    @Throws(IOException::class)
    override fun writeSurveyAnswers(surveyId: String, surveyType: Int, answers: List<Answer>): Boolean {
        return surveyApi.saveSurveyAnswers(surveyId, surveyType, answers).data
    }

}
