/*
 * Reads the KPI survey list via GlobalScope.async on the Default dispatcher and returns the
 * Deferred at once; params are ignored, and callers await it for the result.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Survey
import ru.welvador.domain.source.SurveyReader

class GetKpiSurveyListUseCase(private val surveyReader: SurveyReader) :
    UseCase<List<Survey>> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            surveyReader.readKpiSurveyList()
        }
}
