/*
 * Builds one article row in code with Anko: a padded strip holding a card with a fixed-size
 * picture on the left, the title to its right and a date line under the title. All views are
 * created in init and stored in the lateinit fields. ArticleAdapter writes the image, title and
 * formatted date into those fields in onBindViewHolder.
 */
package ru.welvador.presentation.screen.feed

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.cardview.v7.cardView

import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

class ArticleItemView(context: Context) : _LinearLayout(context) {

    /**
     * Assigned inside init, so they are ready for the adapter as soon as the constructor returns.
     */
    lateinit var picture: ImageView
    lateinit var title: TextView
    lateinit var date: TextView

    init {
        // The padding around the card over the dark background separates the rows, with 5 dp above
        // and below each card.
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)
        backgroundResource = R.color.background_dark

        cardView {
            cardElevation = dimen(R.dimen.schedule_editor_item_drop_target_elevation).toFloat()
            // maxCardElevation is the highest elevation the card allows for, which is separate
            // from the resting cardElevation set above.
            maxCardElevation = dimen(R.dimen.schedule_editor_item_pressed_elevation).toFloat()
            radius = dip(3).toFloat()

            relativeLayout {
                backgroundResource = R.drawable.bg_selectable_item

                // The picture box is fixed at 192 by 108 dp, a 16:9 ratio, and CENTER_CROP fills
                // it and trims whatever overflows.
                picture = imageView {
                    // The ids exist so the RelativeLayout rules below, rightOf and below, can
                    // refer to these views.
                    id = R.id.feed_item_picture
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(width = dip(192), height = dip(108)) {
                    rightMargin = dip(10)
                    alignParentTop()
                    alignParentLeft()
                }

                title = textView {
                    id = R.id.feed_item_title

                    textSizeDimen = R.dimen.text_big
                    textColorResource = R.color.onSecondary

                    // Long titles stop after four lines and end with an ellipsis.
                    maxLines = 4
                    ellipsize = TextUtils.TruncateAt.END

                    applyRegularFontFamily()
                }.lparams {
                    alignParentTop()
                    // Being right of the picture, the title gets the width left after the 192 dp
                    // image and the 10 dp margins.
                    rightOf(R.id.feed_item_picture)

                    gravity = Gravity.TOP
                    rightMargin = dip(10)
                }

                date = textView {
                    id = R.id.feed_item_date

                    textSizeDimen = R.dimen.text_normal
                    textColorResource = R.color.text_gray_light

                    // The clock icon is drawn from the FontAwesome font at 12 dp in the same gray
                    // as the text, placed on the left with 8 dp of spacing.
                    setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context, FontAwesome.Icon.faw_clock)
                                    .color(IconicsColor.colorRes(R.color.text_gray_light))
                                    .size(IconicsSize.dp(12)),
                            null, null, null
                    )
                    compoundDrawablePadding = dip(8)

                    applyRegularFontFamily()
                }.lparams {
                    alignParentBottom()
                    rightOf(R.id.feed_item_picture)
                    // Two rules apply here: below keeps the date clear of a title of up to four
                    // lines, and alignParentBottom pushes it toward the lower edge.
                    below(R.id.feed_item_title)

                    rightMargin = dip(10)
                }
            }.lparams(width = matchParent, height = wrapContent)
        }.lparams(width = matchParent, height = wrapContent)
    }
}
