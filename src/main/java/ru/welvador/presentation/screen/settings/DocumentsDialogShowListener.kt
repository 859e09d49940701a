/*
 * Installs validation on the document dialog's positive button once the dialog is shown, so a
 * failed check keeps the dialog open instead of closing it.
 */
package ru.welvador.presentation.screen.settings

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout

import kotlin.jvm.internal.Ref

import ru.welvador.R
import ru.welvador.domain.model.Pension

class DocumentsDialogShowListener(
    private val settingsView: SettingsView,
    private val dialog: AlertDialog,
    private val pension: Pension,
    private val snilsTextView: Ref.ObjectRef<TextInputLayout?>
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // Setting the listener directly on the shown button replaces the builder's click handling,
        // which is why the dialog is dismissed by hand below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Checks run in order: an invalid pension number shows an error on the field,
            // otherwise a missing photo path with no stored document reveals the no-image hint,
            // and only when both pass is the document sent.
            when {
                !pension.validate() -> snilsTextView.element?.error =
                    settingsView.activity.getString(R.string.settions_pension_number_error)
                settingsView.controller.currentPhotoPath.isEmpty() && pension.document == null -> settingsView.noImageTextView.visibility =
                    View.VISIBLE
                else -> {
                    settingsView.controller.sendDocument(pension)
                    dialog.dismiss()
                }
            }
        }
    }
}
