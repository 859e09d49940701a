package ru.welvador.presentation.screen.settings

import org.jetbrains.anko.sdk15.listeners.__TextWatcher

class NewUserTextWatcher(private val settingsView: SettingsView) : (__TextWatcher) -> Unit {
    override fun invoke(p1: __TextWatcher) = p1.onTextChanged { _, _, _, _ ->
        settingsView.changeUserButton.isEnabled = settingsView.newUserEdit.text.isNotEmpty()
    }
}
