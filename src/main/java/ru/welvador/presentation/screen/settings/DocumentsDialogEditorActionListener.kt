/*
 * Handles editor actions from a document dialog text field, hiding the keyboard when the Done
 * action arrives.
 */
package ru.welvador.presentation.screen.settings

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

import ru.welvador.presentation.extension.hideKeyboard

class DocumentsDialogEditorActionListener(
    private val textInputEditText: TextInputEditText
) : (TextView?, Int, KeyEvent?) -> Boolean {
    override fun invoke(textView: TextView?, actionId: Int, event: KeyEvent?) =
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            textInputEditText.context.hideKeyboard(textInputEditText)
            true
        } else false

}
