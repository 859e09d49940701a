/*
 * Error code and message from an API reply's error object.
 */
package ru.welvador.data.api

data class ApiErrorModel(
        val code: Int,
        val message: String
)
