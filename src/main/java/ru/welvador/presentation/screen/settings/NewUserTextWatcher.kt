package ru.welvador.presentation.screen.settings

import org.jetbrains.anko.sdk15.listeners.__TextWatcher

/**
 * Keeps the change-user button enabled only while the new-user field holds text, rechecked on
 * every text change.
 */
class NewUserTextWatcher(private val settingsView: SettingsView) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) = watcher.onTextChanged { _, _, _, _ ->
        settingsView.changeUserButton.isEnabled = settingsView.newUserEdit.text.isNotEmpty()
    }
}
