/*
 * Builds, in code, a swipeable list row for one schedule group. The row holds a mainView with a
 * title and a hidden selection mark, plus a row of three 56dp icon buttons set to drag from the
 * right edge. All child views are created in init and kept in public lateinit fields, which
 * callers use to set the title, toggle the mark and attach click handlers. The order in init
 * matters: both children must be added before onFinishInflate is called at its end.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.tintedImageView

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.view.SwipeRevealLayout

@Suppress("MemberVisibilityCanBePrivate")
class ScheduleGroupItemView(context: Context) : SwipeRevealLayout(context) {

    /**
     * Each of these is assigned in init, so it can be read as soon as the constructor returns.
     * Each is the whole 56dp cell, not just its icon, so a tap anywhere in the cell reaches it.
     */
    lateinit var updateButton: View
    lateinit var editButton: View
    lateinit var deleteButton: View

    /**
     * mainView fills the row, and titleText and selectView sit inside it.
     */
    lateinit var mainView: View
    lateinit var titleText: TextView
    lateinit var selectView: ImageView

    init {
        setDragEdge(DRAG_EDGE_RIGHT)
        setMode(MODE_SAME_LEVEL)

        // The button row is wrap_content wide, so it measures 3 × 56dp = 168dp, and it matches the
        // row's height.
        linearLayout {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

            updateButton = frameLayout {
                backgroundResource = R.color.amber_300

                // Each icon is a white 24dp FontAwesome glyph with 3dp padding, centered in its
                // 56dp cell.
                imageView(
                    IconicsDrawable(context, FontAwesome.Icon.faw_sync_alt).size(IconicsSize.dp(24)).color(IconicsColor.colorRes(R.color.white)).padding(
                        IconicsSize.dp(3)
                    )
                ).lparams {
                    gravity = Gravity.CENTER
                }
            }.lparams(dip(56), matchParent)

            editButton = frameLayout {
                backgroundResource = R.color.green_600

                imageView(
                    IconicsDrawable(context, FontAwesome.Icon.faw_pencil_alt).size(IconicsSize.dp(24)).color(IconicsColor.colorRes(R.color.white)).padding(
                        IconicsSize.dp(3)
                    )
                ).lparams {
                    gravity = Gravity.CENTER
                }
            }.lparams(dip(56), matchParent)

            deleteButton = frameLayout {
                backgroundResource = R.color.jasper

                imageView(
                    IconicsDrawable(context, FontAwesome.Icon.faw_trash_alt1).size(IconicsSize.dp(24)).color(IconicsColor.colorRes(R.color.white)).padding(
                        IconicsSize.dp(3)
                    )
                ).lparams {
                    gravity = Gravity.CENTER
                }
            }.lparams(dip(56), matchParent)
        }

        // mainView is added after the button row, so it is the second child by the time
        // onFinishInflate runs.
        mainView = frameLayout {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            backgroundResource = R.drawable.bg_selectable_item
            // Clickable, so the row takes taps and its selectable background can show a pressed
            // state.
            isClickable = true
            horizontalPadding = dimen(R.dimen.padding_horizontal)

            titleText = textView {
                textSizeDimen = R.dimen.text_large
                textColorResource = R.color.onSecondary
                // Adds 5dp of extra space between lines with a multiplier of 1, so a title that
                // wraps to two lines gets 5dp more gap than the default.
                setLineSpacing(dip(5).toFloat(), 1.0f)
                applyLightFontFamily()
            }.lparams(wrapContent, wrapContent) {
                // The title is pinned to the start edge and the mark to the end edge, both
                // centered vertically in the same frame.
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }

            selectView = tintedImageView {
                imageResource = R.drawable.ic_selected_blue_24dp
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.accent_light)))
                // Hidden by default. GONE also drops it from layout until a caller sets it to
                // VISIBLE.
                visibility = View.GONE
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }

        // The framework calls onFinishInflate only after XML inflation, so a view built in code
        // must call it itself once its children are in place.
        onFinishInflate()
    }
}
