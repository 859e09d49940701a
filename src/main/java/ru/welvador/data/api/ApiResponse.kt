/*
 * Result of a request with its HTTP status code and headers.
 */
package ru.welvador.data.api

class ApiResponse<T>(
        val data: T,
        val code: Int = -1,
        val headers: Map<String, List<String>> = emptyMap()
)
