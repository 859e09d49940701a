/*
 * Lets the Done key on the new-user field submit the change-user request, as the change-user
 * button's click does.
 */
package ru.welvador.presentation.screen.settings

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import ru.welvador.presentation.extension.hideKeyboard

class NewUserEditorActionListener(
    private val editText: EditText,
    private val settingsView: SettingsView
) : (TextView?, Int, KeyEvent?) -> Boolean {
    override fun invoke(textView: TextView?, actionId: Int, event: KeyEvent?) = when {
        // Done on an empty field returns false and sends nothing; text of only spaces passes this
        // check and is sent trimmed to an empty string.
        actionId == EditorInfo.IME_ACTION_DONE && settingsView.newUserEdit.text.isNotEmpty() -> {
            editText.context.hideKeyboard(editText)
            settingsView.controller.onClickChangeUser(settingsView.newUserEdit.text.toString().trim())
            true
        }
        else -> false
    }
}
