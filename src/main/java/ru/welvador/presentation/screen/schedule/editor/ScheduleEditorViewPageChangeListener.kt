/*
 * Reports each page selection to the editor view as completion of the guide's SWIPE_PAGES step.
 */
package ru.welvador.presentation.screen.schedule.editor

import androidx.viewpager.widget.ViewPager

class ScheduleEditorViewPageChangeListener(
        private val pageCount: Int,
        private val translationX: Int,
        private val translationAnimationDuration: Long,
        private val scrollForCompleteGuide: Int,
        private val editorView: ScheduleEditorView
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // ViewPager also reports a selection when the page is changed in code, so automatic page
        // moves count too.
        editorView.guideStepComplete(ScheduleEditorView.GuideStep.SWIPE_PAGES)
    }
}
