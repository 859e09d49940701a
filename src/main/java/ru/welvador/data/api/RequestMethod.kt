/*
 * Lists the HTTP methods that a RequestConfig can use.
 */
package ru.welvador.data.api

enum class RequestMethod {
    GET,
    DELETE,
    HEAD,
    OPTIONS,
    PATCH,
    POST,
    PUT,
}
