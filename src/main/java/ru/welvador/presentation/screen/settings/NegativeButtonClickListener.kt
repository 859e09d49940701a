package ru.welvador.presentation.screen.settings

import android.content.DialogInterface

/**
 * Does nothing on click; the dialog closes by its default dismissal.
 */
object NegativeButtonClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
