/*
 * Classifies failures by walking a throwable's cause chain.
 */
package ru.welvador.extensions

import android.accounts.NetworkErrorException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.welvador.domain.exception.ApiException

fun Throwable.isUnauthorized() = this is ApiException && code == 401

fun Throwable.isNetworkException(): Boolean {
    // Only the innermost throwable, the one without a cause, is matched against the network types;
    // wrappers recurse down the chain.
    if ((cause == null) && (this is UnknownHostException
                    || this is NetworkErrorException
                    || this is SocketTimeoutException
                    || this is SocketException)) {
        return true
    }
    return cause?.isNetworkException() ?: false
}
