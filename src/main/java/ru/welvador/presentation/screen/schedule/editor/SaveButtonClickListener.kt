/*
 * Forwards save-button taps to the editor's controller.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class SaveButtonClickListener(
    private val floatingActionButton: FloatingActionButton,
    private val editorView: ScheduleEditorView
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // Turned off first so repeated taps don't reach onSavePressed again while it stays false.
        floatingActionButton.isClickable = false
        editorView.controller.onSavePressed()
    }
}
