/*
 * Abstraction for checking connectivity and reporting the current network type.
 */
package ru.welvador.domain.common

interface ConnectionChecker {
    enum class NetworkStatus {
        OFFLINE, MOBILE, WIFI
    }

    fun isOnline(): Boolean

    val networkStatus: NetworkStatus
}
