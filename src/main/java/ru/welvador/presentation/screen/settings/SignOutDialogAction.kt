/*
 * Asks the user to confirm signing out in a themed alert dialog; only the positive button tells
 * the controller to sign out.
 */
package ru.welvador.presentation.screen.settings

import androidx.appcompat.app.AlertDialog

import ru.welvador.R

class SignOutDialogAction(private val settingsView: SettingsView) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(settingsView.activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.settings_logout_title)
            setMessage(R.string.settings_logout_message)
            setPositiveButton(R.string.error_ok) { _, _ -> settingsView.controller.onSignOutPressed() }
            // Cancel only closes the dialog.
            setNegativeButton(R.string.cancel, NegativeButtonClickListener)
        }.show()
    }
}
