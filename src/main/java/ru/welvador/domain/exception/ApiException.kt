/*
 * Exception that carries an HTTP-style code, response headers and body. Its localized message puts
 * the code before the message.
 */
package ru.welvador.domain.exception

class ApiException @JvmOverloads constructor(
    message: String? = null,
    throwable: Throwable? = null,
    val code: Int = 0,
    val responseHeaders: Map<String, List<String>>? = null,
    val responseBody: String? = null
) : Exception(message, throwable) {
    /**
     * With code 503 and message "Locked", this yields "Code: 503" followed by a newline and
     * "Locked".
     */
    override fun getLocalizedMessage(): String =
        "Code: $code\n${super.getLocalizedMessage()}"
}
