/*
 * A dialog click listener that ignores both arguments and does nothing.
 */
package ru.welvador.presentation.screen.schedule

import android.content.DialogInterface

private object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
