/*
 * Builds one row of the notifications list in code with Anko. Four text views sit in a
 * RelativeLayout: the author and start time share the top edge on the left and right, and the
 * title and body text stack beneath the author. Callers fill the public TextView fields after
 * construction, because this class sets no text.
 */
package ru.welvador.presentation.screen.notifications

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

class NotificationsItemView(context: Context) : _RelativeLayout(context) {
    /**
     * All four fields are assigned in init, so they are ready as soon as the constructor returns.
     */
    lateinit var notificationStartTime: TextView
    lateinit var notificationText: TextView
    lateinit var notificationTitle: TextView
    lateinit var notificationAuthor: TextView

    /**
     * Built once per row as a 10dp circle icon in blue_900; this class creates it but does not
     * attach it to any view.
     */
    var notRead: IconicsDrawable

    init {
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        verticalPadding = dip(5)
        backgroundResource = R.drawable.bg_selectable_item
        notRead = IconicsDrawable(context, FontAwesome.Icon.faw_circle1).color(IconicsColor.colorRes(R.color.blue_900)).size(IconicsSize.dp(10))

        notificationAuthor = textView {
            // These ids matter because the title and text position themselves with below(), which
            // looks them up, so renaming one breaks the stacking.
            id = R.id.notification_item_author
            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            compoundDrawablePadding = dip(10)
            applyRegularFontFamily()
        }.lparams(wrapContent, wrapContent) {
            alignParentTop()
            alignParentLeft()
            // Keeps a 10dp gap between the top line and the title.
            bottomMargin = dip(10)
        }

        notificationTitle = textView {
            id = R.id.notification_item_title
            textSizeDimen = R.dimen.text_big
            textColorResource = R.color.onSecondary
            compoundDrawablePadding = dip(10)
            applyRegularFontFamily()
        }.lparams(wrapContent, wrapContent) {
            below(R.id.notification_item_author)
            alignParentLeft()
        }

        notificationText = textView {
            id = R.id.notification_item_text
            textSizeDimen = R.dimen.text_small
            textColorResource = R.color.onSecondary
            compoundDrawablePadding = dip(10)
            maxLines = 2
            // Long bodies are cut to two lines with a trailing ellipsis, so the row height stays
            // bounded.
            ellipsize = TextUtils.TruncateAt.END
            applyRegularFontFamily()
        }.lparams(wrapContent, wrapContent) {
            below(R.id.notification_item_title)
            alignParentLeft()
        }

        notificationStartTime = textView {
            id = R.id.notification_item_start_time
            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            compoundDrawablePadding = dip(10)
            applyRegularFontFamily()
        }.lparams(wrapContent, wrapContent) {
            // Shares the top edge with the author, but on the right side.
            alignParentTop()
            alignParentRight()
            bottomMargin = dip(10)
        }
    }
}
