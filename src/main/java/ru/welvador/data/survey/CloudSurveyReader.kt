/*
 * Implements SurveyReader over SurveyApi: each method makes one API call and returns the data
 * field of its response, and surveyId and surveyType are passed through unchanged.
 */
package ru.welvador.data.survey

import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Survey
import ru.welvador.domain.source.SurveyReader
import java.io.IOException

class CloudSurveyReader(private val surveyApi: SurveyApi) : SurveyReader {

    override fun readSurveyList(): List<Survey> = surveyApi.getSurveys().data
    override fun readKpiSurveyList(): List<Survey> = surveyApi.getKpiSurveys().data
    override fun readProjectSurveyList(): List<Survey> = surveyApi.getProjectSurveys().data

    @Throws(IOException::class)
    override fun readFullSurvey(surveyId: String, surveyType: Int): FullSurvey {
        return surveyApi.getFullSurvey(surveyId, surveyType).data
    }

}
