/*
 * Adapts a Kotlin function into an Android checked-change listener, passing the toggled button and
 * its new state straight through.
 */
package ru.welvador.presentation.screen.settings

import android.widget.CompoundButton

class SettingsViewOnCheckedChangeListener(
    private val function: (CompoundButton?, Boolean) -> Unit
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        function(buttonView, isChecked)
    }
}
