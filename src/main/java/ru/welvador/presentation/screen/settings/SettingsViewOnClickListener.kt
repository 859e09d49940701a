/*
 * Wraps a lambda as a View click listener, passing the clicked view straight through.
 */
package ru.welvador.presentation.screen.settings

import android.view.View

class SettingsViewOnClickListener(private val function: (View?) -> Unit) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        function(v)
    }
}
