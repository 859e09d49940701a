/*
 * Gives sticky section headers a shadow. When the layout manager reports a new header position,
 * the header gets 2dp elevation while pinned as STICKY and 0 otherwise. This only happens on API
 * 21 and later.
 */
package ru.welvador.presentation.screen.schedule

import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.view.ViewCompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7._RecyclerView
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

private class HeaderPositionCallback2(private val recyclerView: _RecyclerView) : StickyHeaderLayoutManager.HeaderPositionChangedCallback {
    override fun onHeaderPositionChanged(
        sectionIndex: Int,
        header: View,
        oldPosition: StickyHeaderLayoutManager.HeaderPosition,
        newPosition: StickyHeaderLayoutManager.HeaderPosition
    ) {
        if (Build.VERSION.SDK_INT >= 21) {
            // dip converts dp to pixels for the screen density, so 2dp becomes 6px at density 3.0.
            ViewCompat.setElevation(header, recyclerView.context.dip(if (newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY) 2 else 0).toFloat())

            if (Build.VERSION.SDK_INT >= 21) {
                // The shadow follows the outline of the header's background drawable, so the
                // header needs a background for the shadow to appear.
                header.outlineProvider = ViewOutlineProvider.BACKGROUND
            }
        }
    }
}
