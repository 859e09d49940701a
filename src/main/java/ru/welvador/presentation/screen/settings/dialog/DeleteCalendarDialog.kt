/*
 * Shows a confirmation alert for deleting an exported calendar and keeps a handle to it, so each
 * instance has at most one open dialog. The positive button hands the calendar's event ids to the
 * caller, and the negative button only reports the cancellation.
 */
package ru.welvador.presentation.screen.settings.dialog

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.bluelinelabs.conductor.Controller

import ru.welvador.R
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar

class DeleteCalendarDialog {
    private var dialog: DialogInterface? = null

    fun show(
        controller: Controller,
        exportedCalendar: ExportedCalendar,
        onPositivePressed: (List<Long>) -> Unit,
        onNegativePressed: () -> Unit
    ) {
        // Closes any dialog left open by an earlier call before the handle is replaced.
        dismiss()
        // If the controller has no attached activity, nothing is shown and the handle stays null.
        controller.activity?.apply {
            dialog = AlertDialog.Builder(this, R.style.AppTheme_Dialog).run {
                setTitle(R.string.settings_delete_title)
                setMessage(
                    java.lang.String.format(
                        getString(R.string.settings_delete_message),
                        exportedCalendar.scheduleName,
                        exportedCalendar.userCalendar.displayName
                    )
                )
                setPositiveButton(R.string.delete) { _, _ ->
                    onPositivePressed(exportedCalendar.eventIds)
                }
                setNegativeButton(R.string.cancel) { _, _ ->
                    onNegativePressed()
                }
                show()
            }
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
