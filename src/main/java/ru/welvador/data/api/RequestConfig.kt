/*
 * Describes one HTTP request by its method and path, plus header and query maps that are empty by
 * default.
 */
package ru.welvador.data.api

data class RequestConfig(
    val method: RequestMethod,
    val path: String,
    val headers: Map<String, String> = mapOf(),
    val query: Map<String, String> = mapOf(),
)
