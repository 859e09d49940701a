/*
 * Returns a newly constructed SelectScheduleTermPartDialog on every invocation.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.presentation.screen.schedule.dialog.SelectScheduleTermPartDialog

private object SelectTermPartDialogFactory : () -> SelectScheduleTermPartDialog {
    override fun invoke() = SelectScheduleTermPartDialog()
}
