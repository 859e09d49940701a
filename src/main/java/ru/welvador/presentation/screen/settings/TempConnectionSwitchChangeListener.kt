/*
 * Reports each toggle of the temporary connection switch to the controller, hiding the keyboard
 * first when the switch turns on.
 */
package ru.welvador.presentation.screen.settings

import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import ru.welvador.presentation.extension.hideKeyboard

class TempConnectionSwitchChangeListener(
    private val switchCompat: SwitchCompat,
    private val settingsView: SettingsView
) : (CompoundButton?, Boolean) -> Unit {
    override fun invoke(button: CompoundButton?, isChecked: Boolean) {
        if (isChecked) switchCompat.context.hideKeyboard(settingsView.newUserEdit)
        // An empty connection string field is passed as null rather than as an empty string,
        // whether the switch is on or off.
        settingsView.controller.onCheckedChangeUseTempConnectionString(
            isChecked,
            if (settingsView.tempConnectionStringEdit.text.isNotEmpty()) settingsView.tempConnectionStringEdit.text.toString() else null
        )
    }
}
