/*
 * Runs on the Default dispatcher in GlobalScope, takes a survey key, a survey type and an answer
 * list from the Bundle, and returns a Deferred holding the Boolean that SurveyWriter reports.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Answer
import ru.welvador.domain.source.SurveyWriter
import ru.welvador.extensions.BadParamsException

class SaveSurveyAnswersUseCase(private val surveyWriter: SurveyWriter) : UseCase<Boolean> {

    override suspend fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        // A missing or null key throws BadParamsException inside async, so it is rethrown on await
        // and not from invoke.
        val surveyKey = params?.get("survey_key") ?: throw BadParamsException("survey_key is missing or null!")
        val surveyType = params?.get("survey_type_key") ?: throw BadParamsException("survey_type_key is missing or null!")
        val surveyAnswers = (params?.get("survey_answers_key") ?: throw BadParamsException("survey_answers_key is missing or null!")) as ArrayList<Answer>
        surveyWriter.writeSurveyAnswers(surveyKey as String, surveyType as Int, surveyAnswers)
    }
}
