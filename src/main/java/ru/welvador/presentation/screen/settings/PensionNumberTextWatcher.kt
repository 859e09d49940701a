/*
 * Tracks the pension number typed in the document dialog, writing it into the shared Pension
 * object whose validation the dialog's positive button checks again before sending.
 */
package ru.welvador.presentation.screen.settings

import com.google.android.material.textfield.TextInputLayout

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.sdk15.listeners.__TextWatcher

import ru.welvador.R
import ru.welvador.domain.model.Pension

class PensionNumberTextWatcher(
    private val settingsView: SettingsView,
    private val snilsTextView: Ref.ObjectRef<TextInputLayout?>,
    private val pension: Pension
) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) = watcher.onTextChanged { text, _, _, _ ->
        // Only a fully entered number is stored and validated
        if (text != null && text.length == 14) {
            pension.pension = text.toString()
            // A complete but invalid number shows the error message; a valid one clears it.
            snilsTextView.element?.error = if (pension.validate()) null
            else settingsView.activity.getString(R.string.settions_pension_number_error)
        } else {
            // Any other length clears both the number and the error, e.g. deleting one of 14
            // characters leaves 13.
            pension.pension = null
            snilsTextView.element?.error = null
        }
    }
}
