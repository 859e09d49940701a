/*
 * Builds one feed row in code with Anko: a padded dark strip holding a rounded, raised card,
 * inside which a RelativeLayout stacks a 200dp picture, a title of up to three lines and a date
 * led by a clock icon. The picture, title and date views are stored in lateinit fields while init
 * runs, so code that fills in content reads them only after construction. The date sits below the
 * title and the title below the picture, through the ids given to each view.
 */
package ru.welvador.presentation.screen.feed

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.cardview.v7.cardView

import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

class PortraitArticleItemView(context: Context) : _LinearLayout(context) {

    /**
     * Assigned only inside init, so these are set once the constructor returns and are then filled
     * by whoever binds content to this row.
     */
    lateinit var picture: ImageView
    lateinit var title: TextView
    lateinit var date: TextView

    init {
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)
        backgroundResource = R.color.background_dark

        cardView {
            // The resting elevation uses the drop-target dimen, while maxCardElevation takes the
            // pressed dimen, so the card keeps room for the larger shadow.
            cardElevation = dimen(R.dimen.schedule_editor_item_drop_target_elevation).toFloat()
            maxCardElevation = dimen(R.dimen.schedule_editor_item_pressed_elevation).toFloat()
            radius = dip(3).toFloat()

            relativeLayout {
                backgroundResource = R.drawable.bg_selectable_item

                // With a fixed 200dp height and full width, CENTER_CROP fills the whole area and
                // trims whatever part of the image overflows it.
                picture = imageView {
                    id = R.id.feed_item_picture
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(matchParent, dip(200)) {
                    bottomMargin = dip(10)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }

                title = textView {
                    // This id is the anchor for the date's BELOW rule, so it must stay the same as
                    // the id used there.
                    id = R.id.feed_item_title
                    textSizeDimen = R.dimen.text_big
                    textColorResource = R.color.onSecondary
                    // A title longer than three lines is cut off and ends with an ellipsis.
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    applyRegularFontFamily()
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.BELOW, R.id.feed_item_picture)
                    bottomMargin = dip(10)
                }

                date = textView {
                    id = R.id.feed_item_date
                    textSizeDimen = R.dimen.text_normal
                    textColorResource = R.color.text_gray_light
                    // The 12dp clock icon takes the same gray as the date text and is drawn in the
                    // left slot, with dip(8) spacing before the text.
                    setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context, FontAwesome.Icon.faw_clock)
                                    .color(IconicsColor.colorRes(R.color.text_gray_light))
                                    .size(IconicsSize.dp(12)),
                            null, null, null)
                    compoundDrawablePadding = dip(8)
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    applyRegularFontFamily()
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.BELOW, R.id.feed_item_title)
                    bottomMargin = dip(10)
                }

            }.lparams(matchParent, wrapContent)


        }.lparams(matchParent, wrapContent)
    }

}
