/*
 * Supplies a new delete-calendar dialog on each call, as a no-argument function object.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.presentation.screen.settings.dialog.DeleteCalendarDialog

object DeleteCalendarDialogFactory : () -> DeleteCalendarDialog {
    override fun invoke() = DeleteCalendarDialog()
}
