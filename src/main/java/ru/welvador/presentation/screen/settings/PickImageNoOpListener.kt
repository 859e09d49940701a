/*
 * Dialog button listener whose onClick ignores both the dialog and the index of the pressed
 * button.
 */
package ru.welvador.presentation.screen.settings

import android.content.DialogInterface

private object PickImageNoOpListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                //do nothing
            }
        }
