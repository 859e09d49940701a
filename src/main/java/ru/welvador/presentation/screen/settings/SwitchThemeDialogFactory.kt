/*
 * Singleton factory that returns a new SwitchThemeDialog on each invoke, usable wherever a `() ->
 * SwitchThemeDialog` is expected.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.presentation.screen.settings.dialog.SwitchThemeDialog

internal object SwitchThemeDialogFactory : () -> SwitchThemeDialog {

    override fun invoke() = SwitchThemeDialog()
}
