/*
 * Wraps a Kotlin function as View.OnClickListener and forwards each clicked view to it.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.view.View

class ViewOnClickListenerAdapter(
    private val function: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
