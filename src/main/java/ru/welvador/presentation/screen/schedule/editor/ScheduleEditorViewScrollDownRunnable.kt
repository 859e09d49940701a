/*
 * Scrolls the current page's list down by three times the threshold. It then re-posts itself on
 * the handler after the timeout, repeating while that list is found.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.View
import kotlin.math.abs

class ScheduleEditorViewScrollDownRunnable(
        private val scrollThresholdY: Int,
        private val moveHandler: Handler,
        private val moveTimeout: Long,
        private val editorView: ScheduleEditorView
) : ScrollDownTask() {

    override fun run() {
        // Берем список текущей страницы
        val list = editorView.viewPager
                .findViewById<View>(abs(("item ${editorView.viewPager.currentItem + 1}").hashCode()))
        // Проверка на null и тип списка
        list.let { it as? HorizontalTranslationScrollView }?.apply {
            // Пролистывание списка вниз на расстояние сенсетивности * 3
            this.smoothScrollBy(0, scrollThresholdY * 3)
            // Re-posting happens only when a list was found, so a missing page ends the loop.
            moveHandler.postDelayed(this@ScheduleEditorViewScrollDownRunnable, moveTimeout)
        }
    }
}
