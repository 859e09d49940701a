/*
 * Handles a click on the change-user button by hiding the keyboard for the new-user field, then
 * passing that field's trimmed text to the settings controller.
 */
package ru.welvador.presentation.screen.settings

import android.view.View

import androidx.appcompat.widget.AppCompatButton

import ru.welvador.presentation.extension.hideKeyboard

class ChangeUserButtonClickListener(
    private val accentButton: AppCompatButton,
    private val settingsView: SettingsView
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        accentButton.context.hideKeyboard(settingsView.newUserEdit)
        settingsView.controller.onClickChangeUser(settingsView.newUserEdit.text.toString().trim())
    }
}
