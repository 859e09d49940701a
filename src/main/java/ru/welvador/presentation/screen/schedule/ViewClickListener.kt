/*
 * Adapts a Kotlin function to View.OnClickListener by passing the clicked view straight through.
 */
package ru.welvador.presentation.screen.schedule

import android.view.View

class ViewClickListener(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = function(view)
}
