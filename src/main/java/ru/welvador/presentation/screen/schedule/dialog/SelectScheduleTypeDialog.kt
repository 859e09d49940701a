/*
 * Shows a two-item list dialog that asks for a schedule type and reports the choice through a
 * callback. The activity is held weakly, so show does nothing once it is gone. The open dialog is
 * kept in a field, so a repeated show or a dismiss call closes the previous one first.
 */
package ru.welvador.presentation.screen.schedule.dialog

import android.app.Activity
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference
import ru.welvador.R
import ru.welvador.domain.model.ScheduleType
import ru.welvador.presentation.common.FontCache
import ru.welvador.presentation.extension.TypefaceSpan2

class SelectScheduleTypeDialog(
    private val weakActivity: WeakReference<Activity>
) {

    private var dialog: DialogInterface? = null

    fun show(onScheduleTypeSelected: (ScheduleType) -> Unit) {
        dialog?.dismiss()
        // Returns without showing anything if the activity has already been collected.
        val activity = weakActivity.get() ?: return
        dialog = AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            // Each label is wrapped in a span over its full length (0 to length), so every list
            // item draws in the light font.
            setItems(listOf(R.string.schedule_student, R.string.schedule_lecturer)
                .map { stringResId ->
                    SpannableStringBuilder().apply {
                        append(SpannableString(activity.getString(stringResId)).apply {
                            setSpan(
                                TypefaceSpan2(
                                    FontCache.getFont("roboto-light")
                                ),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        })
                    }
                }.toTypedArray()) { _, which ->
                when (which) {
                    // The item index follows the order of the resource list above: 0 is student, 1
                    // is lecturer.
                    0 -> onScheduleTypeSelected(ScheduleType.STUDENT)
                    1 -> onScheduleTypeSelected(ScheduleType.LECTURER)
                }
            }
            // The handler is empty, so the button only closes the dialog.
            setNegativeButton(R.string.schedule_cancel) { _, _ -> }
            setOnCancelListener { dialog = null }
        }.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
