/*
 * Moves focus when the keyboard's Next action fires, fetching the target field lazily through
 * nextEditGetter.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

internal class NextImeActionHandler(
    private val nextEditGetter: () -> EditText
) : (TextView, Int, KeyEvent?) -> Boolean {
    override fun invoke(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                // The getter runs on each press, so it sees the current field.
                nextEditGetter().requestFocus()
                true
            }

            else -> false
        }
    }
}
