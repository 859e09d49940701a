/*
 * Wraps a no-argument callback as a view click handler that ignores the clicked view and just runs
 * that callback.
 */
package ru.welvador.presentation.screen.settings

import android.view.View

import com.mikepenz.iconics.typeface.IIcon

class AddItemClickHandler(
    private val assign: (Any?) -> Any?,
    private val isMargin: Boolean,
    private val textRes: Int,
    private val icon: IIcon,
    private val onClickListener: () -> Unit
) : (View?) -> Unit {
    override fun invoke(view: View?) = onClickListener()
}
