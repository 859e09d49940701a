/*
 * Registers two Preferences singletons, told apart by the "private" and "public" tags; the public
 * one is stored in a SharedPreferences file.
 */
package ru.welvador.di

import android.content.Context
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.github.salomonbrys.kodein.with
import ru.welvador.App
import ru.welvador.data.preferences.PrivatePreferences
import ru.welvador.data.preferences.PublicPreferences
import ru.welvador.domain.common.Preferences

val preferencesModule = Kodein.Module(allowSilentOverride = false) {

    bind<Preferences>("private") with singleton {
        PrivatePreferences()
    }

    bind<Preferences>("public") with singleton {
        // App must be bound in the container, and MODE_PRIVATE limits the preferences file to this
        // app.
        PublicPreferences(instance<App>().getSharedPreferences("susu_online_preferences", Context.MODE_PRIVATE))
    }
}
