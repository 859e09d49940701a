/*
 * Loads one full survey by reading a survey key and a type key from the Bundle and passing both to
 * the survey reader, inside an async job on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.source.SurveyReader
import ru.welvador.extensions.BadParamsException

class GetFullSurveyUseCase(private val surveyReader: SurveyReader) : UseCase<FullSurvey> {

    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val surveyKey: String = (params?.get("survey_key") ?: throw BadParamsException("survey_key is missing or null!")) as String
        // Any Number is accepted and cut down by toInt, so a Long 3 and a Double 3.7 both become
        // 3.
        val surveyTypeKey: Int = ((params?.get("survey_type_key") ?: throw BadParamsException("survey_type_key is missing or null!")) as Number).toInt()

        surveyReader.readFullSurvey(surveyKey, surveyTypeKey)
    }
}
