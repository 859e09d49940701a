/*
 * Anko DSL builders that create views, run a setup block and add them to a ViewManager. The three
 * button builders each wrap the parent context in a button theme overlay and pass a matching
 * default style attribute, and each has a block-less overload that delegates with an empty block.
 */
package ru.welvador.presentation.extension

import android.view.ContextThemeWrapper
import android.view.ViewManager
import androidx.appcompat.widget.AppCompatButton
import com.alamkanak.weekview.WeekView
import org.jetbrains.anko.custom.ankoView
import ru.welvador.R
import ru.welvador.presentation.view.NonSwipeableViewPager

inline fun ViewManager.accentButton(textRes: Int = 0): AppCompatButton = accentButton(textRes) {}
inline fun ViewManager.accentButton(textRes: Int = 0, init: AppCompatButton.() -> Unit) =
        ankoView({ AppCompatButton(ContextThemeWrapper(it, R.style.AppTheme_Button_Accent), null, R.attr.accentButtonStyle) },
                0,
                {
                    // A textRes of 0 skips setText; init runs last, so it can still change the
                    // text.
                    if (textRes != 0) setText(textRes)
                    init()
                })

inline fun ViewManager.redButton(textRes: Int = 0): AppCompatButton = redButton(textRes) {}
inline fun ViewManager.redButton(textRes: Int = 0, init: AppCompatButton.() -> Unit) =
        ankoView({ AppCompatButton(ContextThemeWrapper(it, R.style.AppTheme_Button_Red), null, R.attr.redButtonStyle) },
                0,
                {
                    if (textRes != 0) setText(textRes)
                    init()
                })

inline fun ViewManager.borderlessButton(textRes: Int = 0): AppCompatButton = borderlessButton(textRes) {}
inline fun ViewManager.borderlessButton(textRes: Int = 0, init: AppCompatButton.() -> Unit) =
        ankoView({ AppCompatButton(ContextThemeWrapper(it, R.style.AppTheme_Button_Borderless), null, R.attr.borderlessButtonStyle) },
                0,
                {
                    if (textRes != 0) setText(textRes)
                    init()
                })

/**
 * Added with no theme overlay or text handling, unlike the buttons; init configures the pager.
 */
inline fun ViewManager.nonSwipeableViewPager(init: NonSwipeableViewPager.() -> Unit) =
        ankoView({ NonSwipeableViewPager(it) }, 0, init)

inline fun <T> ViewManager.weekView(init: WeekView<T>.() -> Unit): WeekView<T> {
    // ankoView both adds the view and returns it, so the caller gets the typed WeekView.
    return ankoView({ WeekView<T>(it) }, 0, init)
}
