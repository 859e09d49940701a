/*
 * Builds a horizontal message bar with a text label that takes the remaining width and a
 * borderless action button at the end. setAndShow swaps the content while the label slides and
 * fades, and makes the bar visible first if it was gone. show, hide and isHidden switch only
 * between VISIBLE and GONE.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import org.jetbrains.anko.appcompat.v7._LinearLayoutCompat
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import ru.welvador.R
import ru.welvador.presentation.extension.applyRegularFontFamily

@SuppressLint("ViewConstructor")
class MessageView(context: Context) : _LinearLayoutCompat(context) {


    val textView: TextView
    val buttonView: Button

    init {
        orientation = LinearLayoutCompat.HORIZONTAL
        padding = dip(16)
        backgroundResource = R.color.gray_dark
        clipToPadding = false
        // Scaling or rotating this view pivots on its top edge.
        pivotY = 0f

        textView = textView {
            textColorResource = R.color.onPrimary
            textSizeDimen = R.dimen.text_small
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Long messages are cut to three lines that end with an ellipsis.
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END

            applyRegularFontFamily()
        }.lparams(0, matchParent, 1f)

        // Borderless button styled through a themed context
        val buttonContext = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        // The style comes from both the themed context and the borderlessButtonStyle default
        // attribute, since no XML attributes are passed.
        val button = AppCompatButton(
            ContextThemeWrapper(buttonContext, R.style.AppTheme_Button_Borderless),
            null,
            R.attr.borderlessButtonStyle
        )
        AnkoInternals.addView(this, button)
        buttonView = button.lparams {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    fun setAndShow(@StringRes textRes: Int, @StringRes buttonTextRes: Int, listener: () -> Unit) {
        // The old text fades out while moving 20dp left over 200ms. Only when that finishes are
        // the new texts and listener applied, so the swap happens while alpha is 0.
        textView.animate()
            .alpha(0f)
            .translationX(context.dip(-20).toFloat())
            .setDuration(200)
            .withEndAction {
                if (isHidden) {
                    show()
                }
                textView.setText(textRes)
                buttonView.setText(buttonTextRes)

                // The listener clears itself before calling back, so repeated taps give only one
                // callback until setAndShow installs a new one.
                buttonView.setOnClickListener {
                    it.setOnClickListener(null)
                    listener()
                }

                // Restarts the label 20dp to the right so that it slides back to 0 as it fades in,
                // 50ms after the fade-out ended.
                textView.translationX = context.dip(20).toFloat()
                textView.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(200)
                    .setStartDelay(50)
                    .start()
            }
            .start()
    }

    /**
     * An INVISIBLE bar counts as shown; only GONE is hidden.
     */
    val isHidden: Boolean
        get() = visibility == View.GONE

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
