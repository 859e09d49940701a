package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.View
import kotlin.math.abs

class ScheduleEditorViewScrollUpRunnable(
        private val scrollThresholdY: Int,
        private val moveHandler: Handler,
        private val moveTimeout: Long,
        private val editorView: ScheduleEditorView
) : ScrollUpTask() {

    /**
     * Reposts itself every moveTimeout for as long as the current page's list is found, with no
     * end condition. A threshold of 20 scrolls 60 px up per tick.
     */
    override fun run() {
        // Берем список текущей страницы
        val list = editorView.viewPager
                .findViewById<View>(abs(("item ${editorView.viewPager.currentItem + 1}").hashCode()))
        // Проверка на null и тип списка
        list.let { it as? HorizontalTranslationScrollView }?.apply {
            // Пролистывание списка в верх на расстояние сенсетивности * 3
            this.smoothScrollBy(0, -scrollThresholdY * 3)
            moveHandler.postDelayed(this@ScheduleEditorViewScrollUpRunnable, moveTimeout)
        }
    }
}
