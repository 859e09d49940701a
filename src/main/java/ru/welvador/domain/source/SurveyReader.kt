/*
 * Declares reads of three survey lists and of one full survey, chosen by id together with an
 * integer type. Only the full read declares IOException.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Survey

interface SurveyReader {
    @Throws(IOException::class)
    fun readFullSurvey(surveyId: String, surveyType: Int): FullSurvey
    fun readSurveyList(): List<Survey>
    fun readProjectSurveyList(): List<Survey>
    fun readKpiSurveyList(): List<Survey>
}
