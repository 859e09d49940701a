/*
 * Wraps a Kotlin function as TextView.OnEditorActionListener, passing view, action id and event
 * straight through and returning the function's Boolean as the handled flag.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.view.KeyEvent
import android.widget.TextView

class TextViewEditorActionListenerAdapter(
    private val function: (TextView, Int, KeyEvent?) -> Boolean
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return function(view, actionId, event)
    }
}
