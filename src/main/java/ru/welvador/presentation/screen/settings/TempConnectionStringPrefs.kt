/*
 * Editor action that writes one connection string under both temp_connection_string and
 * welvador_connection_string, so both keys hold the same value after it runs.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.common.Preferences

private class TempConnectionStringPrefs(private val tempConnectionString: String) : Function1<Preferences.Editor, Unit> {
        override fun invoke(it: Preferences.Editor) {
            it.putString("temp_connection_string", tempConnectionString)
            it.putString("welvador_connection_string", tempConnectionString)
        }
    }
