package ru.welvador.data.api

import android.webkit.MimeTypeMap
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.lang.reflect.Type
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.exception.ApiException

/**
 * Null when no MIME type is known for the path's extension.
 */
fun File.getMimeType(): String? {
    val extension = MimeTypeMap.getFileExtensionFromUrl(this.path)
    return extension?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
    }
}

/**
 * Base of every *Api class. The base URL is the value stored in [preferences] under [baseUrlKey],
 * read at each request; every request sends the auth cookie kept by [setAuthToken]. Replies come
 * in the {"success","result","error"} envelope: a status outside 2xx or success false becomes an
 * ApiException with its code; an IOException propagates as it is.
 */
open class ApiClient(
    private val baseUrlKey: String,
    private val client: OkHttpClient,
    protected val moshi: Moshi,
    private val preferences: Preferences
) {

    /** The base URL as it is stored now, without a trailing slash. */
    protected val baseUrl: String
        get() = preferences.getString(baseUrlKey).trimEnd('/')

    /**
     * Sends [config] (with [body] written by [moshi] as JSON of [bodyType]) and unwraps a `result`
     * of [resultType].
     */
    protected fun <T> request(
        config: RequestConfig,
        resultType: Type,
        body: Any? = null,
        bodyType: Type? = body?.javaClass
    ): ApiResponse<T> {
        val url = (baseUrl + config.path).toHttpUrl().newBuilder().apply {
            config.query.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        val requestBody = when {
            body != null -> moshi.adapter<Any>(bodyType!!).toJson(body).toRequestBody(JSON)
            config.method in METHODS_WITH_BODY -> "".toRequestBody(JSON)
            else -> null
        }
        val request = Request.Builder().url(url).apply {
            config.headers.forEach { (name, value) -> header(name, value) }
            authCookie?.let { header("Cookie", it) }
            method(config.method.name, requestBody)
        }.build()

        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val headers = response.headers.toMultimap()
            val envelope = ApiResponseBodyJsonAdapter(moshi.adapter<Any>(resultType), moshi.adapter(ApiErrorModel::class.java))
            if (!response.isSuccessful) {
                // The server's own message when the body is an envelope, else the status line's
                val message = runCatching { envelope.fromJson(text)?.error?.message }.getOrNull() ?: response.message
                throw ApiException(message, code = response.code, responseHeaders = headers, responseBody = text)
            }
            val parsed = envelope.fromJson(text) ?: throw ApiException("Empty response", code = response.code, responseHeaders = headers, responseBody = text)
            if (!parsed.success) {
                throw ApiException(parsed.error?.message, code = parsed.error?.code ?: response.code, responseHeaders = headers, responseBody = text)
            }
            @Suppress("UNCHECKED_CAST")
            return ApiResponse(parsed.result as T, response.code, headers)
        }
    }

    /** [request] for a list `result`; items that the adapters give up on (null) are left out. */
    protected fun <T> requestList(config: RequestConfig, itemType: Class<T>): ApiResponse<List<T>> {
        val response = request<List<T?>>(config, Types.newParameterizedType(List::class.java, itemType))
        return ApiResponse(response.data.filterNotNull(), response.code, response.headers)
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val METHODS_WITH_BODY = setOf(RequestMethod.POST, RequestMethod.PUT, RequestMethod.PATCH)

        /** "<CookieName>=<Value>", sent with every request; null before the first login. */
        @Volatile
        private var authCookie: String? = null

        @JvmStatic
        fun setAuthToken(cookieName: String?, value: String?) {
            authCookie = if (cookieName.isNullOrEmpty() || value.isNullOrEmpty()) null else "$cookieName=$value"
        }
    }
}
