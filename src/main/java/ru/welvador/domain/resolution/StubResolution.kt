/*
 * Gives ResolutionByCase an empty body for every callback. resolve still logs the error and walks
 * its cause chain, but it triggers no further reaction.
 */
package ru.welvador.domain.resolution

import ru.welvador.domain.exception.ApiException

class StubResolution: ResolutionByCase() {
    override fun onNetworkException() {}

    override fun onInternalServerError() {}

    override fun onNotFoundError() {}

    override fun onForbiddenError() {}

    override fun onGenericException(throwable: Throwable) {}

    override fun onApiException(exception: ApiException) {}

    override fun onUnauthorized() {}

    override fun onServerUnavailable(message: String?) {}

    override fun onAuthorizationAttempt() {}
}
