/*
 * Maps each handled outcome of a REST API call to a user message shown through the injected
 * UiResolver. Network failures get their own text, and server error, not found and forbidden share
 * a generic API error. Unauthorized and an authorization attempt in progress each have a separate
 * text.
 */
package ru.welvador.presentation.resolution

import org.jetbrains.anko.AnkoLogger
import ru.welvador.R
import ru.welvador.domain.exception.ApiException
import ru.welvador.domain.resolution.ResolutionByCase

open class UiResolution(
    protected val uiResolver: UiResolver,
    log: AnkoLogger = AnkoLogger(UiResolution::class.java)
) : ResolutionByCase(log) {

    override fun onNetworkException() {
        uiResolver.showMessage(R.string.error_network)
    }

    override fun onInternalServerError() {
        uiResolver.showMessage(R.string.error_api)
    }

    override fun onNotFoundError() {
        uiResolver.showMessage(R.string.error_api)
    }

    override fun onForbiddenError() {
        uiResolver.showMessage(R.string.error_api)
    }

    override fun onUnauthorized() {
        uiResolver.showMessage(R.string.error_unauthorized)
    }

    override fun onAuthorizationAttempt() {
        uiResolver.showMessage(R.string.error_unauthorized_please_wait)
    }

    /**
     * Shows the server's own message when present, otherwise the generic API error.
     */
    override fun onServerUnavailable(message: String?) {
        if (message == null)
            uiResolver.showMessage(R.string.error_api)
        else
            uiResolver.showMessage(message)
    }

    override fun onApiException(exception: ApiException) {}

    override fun onGenericException(throwable: Throwable) {}

}
