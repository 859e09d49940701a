/*
 * Shows a non-cancelable prompt about schedule updates on an activity held only by a weak
 * reference. The last shown dialog is stored, so each new show or dismiss closes the previous one
 * first.
 */
package ru.welvador.presentation.screen.home.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference
import ru.welvador.R

class UpdateScheduleDialog(private val weakActivity: WeakReference<Activity>) {

    private var dialog: DialogInterface? = null

    fun show(updateItems: String, onPositivePressed: () -> Unit, onNegativePressed: (Boolean) -> Unit) {
        // Closes any dialog left from an earlier call so that at most one stays on screen.
        dialog?.dismiss()
        // If the activity has been collected, nothing new is shown.
        val activity = weakActivity.get() ?: return
        val builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
        builder.setCancelable(false)
        builder.setTitle(R.string.update_schedule_title)
        builder.setMessage(String.format(activity.getString(R.string.update_schedule_content), updateItems))
        builder.setPositiveButton(R.string.update_schedule_yes) { _, _ -> onPositivePressed() }
        // Neutral passes true and negative passes false to the same callback, so the caller tells
        // them apart only by the flag.
        builder.setNeutralButton(R.string.update_schedule_no_do_not_show_again) { _, _ -> onNegativePressed(true) }
        builder.setNegativeButton(R.string.update_schedule_no) { _, _ -> onNegativePressed(false) }
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
