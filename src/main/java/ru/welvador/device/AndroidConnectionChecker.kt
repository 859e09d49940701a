/*
 * Reports the device's network state through the ConnectionChecker interface by asking Android's
 * ConnectivityManager, reached through Anko's context extension, for the active network on every
 * call, so no state is cached between calls.
 */
package ru.welvador.device

import android.content.Context
import android.net.ConnectivityManager
import org.jetbrains.anko.connectivityManager
import ru.welvador.domain.common.ConnectionChecker

class AndroidConnectionChecker(private val context: Context) : ConnectionChecker {

    override val networkStatus: ConnectionChecker.NetworkStatus get() {
        val networkInfo = context.connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            // Only mobile and Wi-Fi map to connected statuses, so a connected network of any other
            // type is reported as OFFLINE here while isOnline still returns true for it.
            return when (networkInfo.type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    ConnectionChecker.NetworkStatus.MOBILE
                }

                ConnectivityManager.TYPE_WIFI -> {
                    ConnectionChecker.NetworkStatus.WIFI
                }
                else -> {
                    ConnectionChecker.NetworkStatus.OFFLINE
                }
            }
        } else {
            return ConnectionChecker.NetworkStatus.OFFLINE
        }
    }

    /**
     * Uses the same connected-or-connecting test as networkStatus but ignores the network type.
     */
    override fun isOnline(): Boolean {
        val info = context.connectivityManager.activeNetworkInfo
        return info != null && info.isConnectedOrConnecting
    }
}
