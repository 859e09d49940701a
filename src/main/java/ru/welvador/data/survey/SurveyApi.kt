/*
 * Lists surveys, loads one in full and posts its answers through ApiClient. The list endpoints
 * differ only in path: /surveys, /surveys/kpi and /surveys/project. Loading and saving both take
 * the survey id in the path and its type as a number.
 */
package ru.welvador.data.survey

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Survey
import ru.welvador.domain.model.SurveyResult

class SurveyApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    fun getSurveys(): ApiResponse<List<Survey>> =
        requestList(RequestConfig(RequestMethod.GET, "/surveys"), Survey::class.java)

    fun getKpiSurveys(): ApiResponse<List<Survey>> =
        requestList(RequestConfig(RequestMethod.GET, "/surveys/kpi"), Survey::class.java)

    fun getProjectSurveys(): ApiResponse<List<Survey>> =
        requestList(RequestConfig(RequestMethod.GET, "/surveys/project"), Survey::class.java)

    /**
     * The type is sent as a query string, so type 2 for survey "s1" requests /surveys/s1?type=2.
     */
    fun getFullSurvey(surveyId: String, surveyType: Int): ApiResponse<FullSurvey> =
        request(RequestConfig(RequestMethod.GET, "/surveys/$surveyId", query = mapOf("type" to surveyType.toString())), FullSurvey::class.java)

    /**
     * The id and type travel both in the path and inside the SurveyResult body along with the
     * answers.
     */
    fun saveSurveyAnswers(surveyId: String, surveyType: Int, answers: List<Answer>): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/surveys/$surveyId/answers"), Boolean::class.java, SurveyResult(surveyId, surveyType, answers))
}
