package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.View
import kotlin.math.abs

/**
 * Each tick lasts moveTimeout plus the animation, so the next move waits for the translation.
 */
class ScheduleEditorViewForwardRunnable(
        private val pageCount: Int,
        private val moveHandler: Handler,
        private val moveTimeout: Long,
        private val translationAnimationDuration: Long,
        private val editorView: ScheduleEditorView
) : RightMoveTask() {

    /**
     * Walks one page forward per tick and stops rescheduling itself on the last page, pageCount -
     * 1. The old page is reset before setCurrentItem, because afterwards the same lookup finds the
     * new page.
     */
    override fun run() {
        // Если еще не на последней странице, то обрабатываем анимацию
        if (editorView.viewPager.currentItem < pageCount - 1) {
            // Возвращаем на место ранее сдвинутые записи
            editorView.viewPager
                    .findViewById<View>(abs(("item ${editorView.viewPager.currentItem + 1}").hashCode()))
                    .let { it as? HorizontalTranslationScrollView }?.animateToInitial(
                            true
                    )
            // Переходим на следующую страницу
            editorView.viewPager.setCurrentItem(editorView.viewPager.currentItem + 1, true)
            // Таймер на следующий сдвиг
            moveHandler.postDelayed(this, moveTimeout + translationAnimationDuration)
            // Сдвигаем записи новой текущей страницы
            editorView.viewPager.findViewById<View>(abs(("item ${editorView.viewPager.currentItem + 1}").hashCode()))
                    .let { it as? HorizontalTranslationScrollView }?.animateToRight(
                            delay = translationAnimationDuration
                    )
        }
    }
}
