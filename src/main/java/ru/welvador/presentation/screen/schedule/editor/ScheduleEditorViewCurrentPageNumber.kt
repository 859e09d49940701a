/*
 * Provides the pager's current page number as a function value, for callers that accept a () ->
 * Int.
 */
package ru.welvador.presentation.screen.schedule.editor

import org.jetbrains.anko.support.v4._ViewPager

internal class ScheduleEditorViewCurrentPageNumber(
        private val viewPager: _ViewPager,
        private val pageCount: Int,
        private val translationX: Int,
        private val translationAnimationDuration: Long,
        private val scrollForCompleteGuide: Int,
        private val editorView: ScheduleEditorView
) : () -> Int {
    /**
     * The number is one-based, so pager item 0 gives 1.
     */
    override fun invoke() = viewPager.currentItem + 1
}
