/*
 * Calls the document endpoints under /documents, each as a GET or POST through ApiClient. The
 * pension is read with GET and sent back as the POST body of the same path, and the POST's reply
 * decodes as Boolean. Contracts and countries decode as lists.
 */
package ru.welvador.data.document

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Country
import ru.welvador.domain.model.Pension
import ru.welvador.domain.model.StudentContract

class DocumentApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /** The pension number and document photo of the student who is logged in. */
    fun getPension(): ApiResponse<Pension> =
        request(RequestConfig(RequestMethod.GET, "/documents/pension"), Pension::class.java)

    /**
     * The whole Pension object is the request body; the reply decodes as a Boolean.
     */
    fun savePension(pension: Pension): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/documents/pension"), Boolean::class.java, pension)

    fun getContracts(): ApiResponse<List<StudentContract>> =
        requestList(RequestConfig(RequestMethod.GET, "/documents/contracts"), StudentContract::class.java)

    /** Read afresh at each access. */
    val countries: ApiResponse<List<Country>>
        get() = requestList(RequestConfig(RequestMethod.GET, "/documents/countries"), Country::class.java)
}
