/*
 * Callback contract for API failures by kind: API exceptions, authorization attempts, unauthorized
 * access, unavailable server, not-found, internal-server and forbidden errors.
 */
package ru.welvador.domain.resolution

import ru.welvador.domain.exception.ApiException

interface ApiResolution {
    fun onApiException(exception: ApiException)
    fun onAuthorizationAttempt()
    fun onUnauthorized()
    fun onServerUnavailable(message: String?)
    fun onNotFoundError()
    fun onInternalServerError()
    fun onForbiddenError()
}
