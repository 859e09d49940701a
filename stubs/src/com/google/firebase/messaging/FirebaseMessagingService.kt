// Stands in for FirebaseMessagingService (firebase-messaging): the real one comes with firebase-common, the
// installations, data-transport and play-services libraries (some twenty AARs) and gets its tokens from Google's
// servers, which do not exist here. Written from the app's caller (device/PushTokenService.kt): a service that the
// push service hands each new token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Has no onMessageReceived, unlike the SDK's service; messages get no callback.
 */
abstract class FirebaseMessagingService : Service() {

    /** Called with the device's token when the push service issues a new one. */
    open fun onNewToken(token: String) {
    }

    /** Tokens arrive by onNewToken; nothing binds to the service. */
    override fun onBind(intent: Intent?): IBinder? = null
}
