/*
 * Saves each new push token into the "private" Preferences and deletes the registered flag in the
 * same edit, so no flag left from an older token stays set.
 */
package ru.welvador.device

import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessagingService
import ru.welvador.App
import ru.welvador.PUSH_TOKEN_KEY
import ru.welvador.PUSH_TOKEN_KEY_IS_REGISTERED
import ru.welvador.domain.common.Preferences

/**
 * Keeps the push token the device receives; home registers it with the server the next time it opens.
 */
class PushTokenService : FirebaseMessagingService() {

    /**
     * Firebase calls this whenever the device is given a new token.
     */
    override fun onNewToken(token: String) {
        (application as App).kodein.instance<Preferences>("private").editor().use {
            putString(PUSH_TOKEN_KEY, token)
            delete(PUSH_TOKEN_KEY_IS_REGISTERED)
        }
    }
}
