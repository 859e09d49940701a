/*
 * Launchers that start coroutines in GlobalScope, catch every Throwable from the block and pass it
 * to a ResolutionByCase, optionally calling an onError callback after it. The authorization
 * variant can authorize before running the block and, if the failure is an unauthorized one,
 * re-authorizes and retries the block once.
 */
package ru.welvador.domain.resolution

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welvador.extensions.isUnauthorized

fun launchWithErrorHandler(
    context: CoroutineContext,
    resolution: ResolutionByCase = StubResolution(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) =
    GlobalScope.launch(context, start) {
        try {
            block()
        } catch (exception: Throwable) {
            resolution.resolve(exception)
        }
    }


fun launchWithErrorHandler(
    context: CoroutineContext,
    resolution: ResolutionByCase = StubResolution(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onError: suspend CoroutineScope.(Throwable) -> Unit,
    block: suspend () -> Unit
) =
    GlobalScope.launch(context, start) {
        try {
            block()
        } catch (exception: Throwable) {
            // The resolution is called first, then the caller's onError.
            resolution.resolve(exception)
            onError(exception)
        }
    }

fun launchWithAuthorizationAttemptErrorHandler(
    context: CoroutineContext,
    resolution: ResolutionByCase = StubResolution(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onError: (Throwable) -> Unit,
    onUnauthorized: (Throwable) -> Unit,
    forceAuthorization: suspend CoroutineScope.() -> Unit,
    block: suspend CoroutineScope.() -> Unit,
    isNeedAuthorization: () -> Boolean
): Job = GlobalScope.launch(context, start) {
    try {
        // Authorization runs before the block only when this check returns true.
        if (isNeedAuthorization()) {
            resolution.onAuthorizationAttempt()
            forceAuthorization()
        }
        block()
    } catch (exception: Throwable) {
        // Other failures, including from the first forceAuthorization, end the job without a
        // retry.
        if (!exception.isUnauthorized()) {
            resolution.resolve(exception)
            onError(exception)
            return@launch
        }
        // Retry once after re-authorizing
        resolution.onAuthorizationAttempt()
        try {
            forceAuthorization()
            block()
        } catch (exception: Throwable) {
            // Any failure on the retry calls all three handlers in this order, even if it is not
            // an unauthorized error.
            resolution.resolve(exception)
            onError(exception)
            onUnauthorized(exception)
        }
    }
}
