package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.View
import kotlin.math.abs

/**
 * Each tick lasts moveTimeout plus the animation, e.g. 500 + 300 gives one page every 800 ms.
 */
class ScheduleEditorViewBackwardRunnable(
        private val moveHandler: Handler,
        private val moveTimeout: Long,
        private val translationAnimationDuration: Long,
        private val editorView: ScheduleEditorView
) : LeftMoveTask() {
    /**
     * Walks one page back per tick and stops rescheduling itself on page 0. Pages are found by the
     * adapter's id, "item N" with N = currentItem + 1.
     */
    override fun run() {
        // Если еще не на первой странице, то обрабатываем анимацию
        if (editorView.viewPager.currentItem > 0) {
            // Возвращаем на место ранее сдвинутые записи
            editorView.viewPager
                    .findViewById<View>(abs(("item ${editorView.viewPager.currentItem + 1}").hashCode()))
                    .let { it as? HorizontalTranslationScrollView }?.animateToInitial(
                            true
                    )
            // Переходим на предыдущую страницу
            editorView.viewPager.setCurrentItem(editorView.viewPager.currentItem - 1, true)
            // Таймер на следующий сдвиг
            moveHandler.postDelayed(this, moveTimeout + translationAnimationDuration)
            // Сдвигаем записи новой текущей страницы
            editorView.viewPager.findViewById<View>((abs(("item ${editorView.viewPager.currentItem + 1}").hashCode())))
                    .let { it as? HorizontalTranslationScrollView }?.animateToLeft(
                            delay = translationAnimationDuration
                    )
        }
    }
}
