/*
 * Wraps a lambda as a TextView editor-action listener, forwarding the view, action id and key
 * event unchanged.
 */
package ru.welvador.presentation.screen.settings

import android.view.KeyEvent
import android.widget.TextView

class SettingsViewOnEditorActionListener(
    private val function: (TextView?, Int, KeyEvent?) -> Boolean
) : TextView.OnEditorActionListener {

    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean = function(v, actionId, event)
}
