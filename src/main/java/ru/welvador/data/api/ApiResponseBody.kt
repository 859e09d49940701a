/*
 * The JSON reply envelope: success flag, result payload and optional error.
 */
package ru.welvador.data.api

import com.squareup.moshi.Json

data class ApiResponseBody<out T>(
        val success: Boolean,
        @Json(name = "result")
        val result: T,
        @Json(name = "error")
        val error: ApiErrorModel?
)
