/*
 * Watches one page's scroll offset to drive the guide. During the swipe step it records the latest
 * offset. During the scroll step it completes that step once the list has moved more than the
 * adapter's threshold from the recorded offset.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.view.View
import android.view.ViewTreeObserver

import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ScheduleEditorViewScrollListener(
        private val scrollView: View,
        private val lastScroll: Ref.IntRef,
        private val adapter: ScheduleEditorViewPagerAdapter,
        private val position: Int
) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        // Запоминаем позицию прокрутки, пока идет шаг пролистывания страниц,
        // и завершаем шаг прокрутки, когда список прокручен достаточно далеко
        scrollView.let { it as HorizontalTranslationScrollView }.run {
            if (this@ScheduleEditorViewScrollListener.adapter.editorView.currentStep == ScheduleEditorView.GuideStep.SWIPE_PAGES) {
                lastScroll.element = scrollY
            } else if (this@ScheduleEditorViewScrollListener.adapter.editorView.currentStep == ScheduleEditorView.GuideStep.SCROLL_PAGE &&
                    (abs(scrollY - lastScroll.element) > this@ScheduleEditorViewScrollListener.adapter.scrollForCompleteGuide)) {
                // Example: with a recorded offset of 100 and a threshold of 50, scrollY 151
                // completes the step, but 150 does not.
                this@ScheduleEditorViewScrollListener.adapter.editorView.guideStepComplete(ScheduleEditorView.GuideStep.SCROLL_PAGE)
            }
        }
    }
}
