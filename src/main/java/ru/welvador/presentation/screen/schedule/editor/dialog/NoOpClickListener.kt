/*
 * A dialog button listener whose onClick ignores both of its arguments and does nothing.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.content.DialogInterface

/** Пустой обработчик нажатия кнопки диалога. */
object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
