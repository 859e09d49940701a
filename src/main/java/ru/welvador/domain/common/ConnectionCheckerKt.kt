/*
 * Extension that turns a failed isOnline check into an UnknownHostException thrown to callers.
 */
@file:JvmName("ConnectionCheckerKt")

package ru.welvador.domain.common

import java.net.UnknownHostException

fun ConnectionChecker.requireInternetConnection() {
    if (!isOnline()) throw UnknownHostException("No internet connection")
}
