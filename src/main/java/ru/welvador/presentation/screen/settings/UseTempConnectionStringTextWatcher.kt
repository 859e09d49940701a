/*
 * Unchecks the temporary connection switch whenever the connection string text is edited.
 */
package ru.welvador.presentation.screen.settings

import org.jetbrains.anko.sdk15.listeners.__TextWatcher

class UseTempConnectionStringTextWatcher(private val settingsView: SettingsView) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) = watcher.onTextChanged { _, _, _, _ ->
        if (!settingsView.isOpenScreen) settingsView.useTempConnectionString.isChecked = false
        settingsView.isOpenScreen = false
    }
}
