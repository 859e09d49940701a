/*
 * Sends a thrown error to one callback per case: API errors by their status code, a fixed set of
 * network exceptions, and everything else as generic. resolve logs the stack trace, then
 * resolveException walks down the cause chain by recursion until it reaches a throwable it can
 * place. A wrapper's own type decides the case only when it has no cause, except for the network
 * types, whose causes are never inspected. Subclasses supply the callbacks of the three resolution
 * interfaces and may override resolve or resolveApiException.
 */
package ru.welvador.domain.resolution

import android.accounts.NetworkErrorException
import android.util.Log
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import ru.welvador.domain.exception.ApiException

abstract class ResolutionByCase(private val log: AnkoLogger = AnkoLogger(ResolutionByCase::class.java)) : GenericResolution, NetworkResolution, ApiResolution {
    open fun resolve(throwable: Throwable) {
        log.error("Error resolved ${Log.getStackTraceString(throwable)}", throwable)
        resolveException(throwable)
    }

    private fun resolveException(throwable: Throwable): Boolean {
        var isApiException = true
        when {
            throwable is ApiException -> {
                // An ApiException that wraps another throwable is treated as that throwable: an
                // ApiException caused by SocketTimeoutException ends in onNetworkException, not in
                // the API callbacks.
                val throwableFromApiException = throwable.cause
                if(throwableFromApiException == null){
                    // For a bare ApiException, onApiException always runs first and is then
                    // followed by the callback for its code.
                    onApiException(throwable)
                    resolveApiException(throwable)
                } else {
                    isApiException = resolveException(throwableFromApiException)
                }
            }
            throwable is UnknownHostException ||
            throwable is NetworkErrorException ||
            throwable is SocketTimeoutException ||
            throwable is SocketException -> {
                onNetworkException()
            }
            else -> {
                // A throwable of no matching type is unwrapped; a RuntimeException whose cause is
                // UnknownHostException reaches onNetworkException. Only a throwable with no cause
                // reaches onGenericException.
                val throwableFromGenericException = throwable.cause
                if(throwableFromGenericException == null){
                    onGenericException(throwable)
                } else {
                    isApiException = resolveException(throwableFromGenericException)
                }
            }
        }
        return isApiException
    }

    open fun resolveApiException(exception: ApiException){
        // Code 500 and any code not listed share onInternalServerError. Only 503 passes the
        // exception message on, and that message may be null.
        when(exception.code){
            404 -> onNotFoundError()
            401 -> onUnauthorized()
            403 -> onForbiddenError()
            500 -> onInternalServerError()
            503 -> onServerUnavailable(exception.message)
            else -> onInternalServerError()
        }
    }
}
