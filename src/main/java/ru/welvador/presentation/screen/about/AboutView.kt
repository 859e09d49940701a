/*
 * Builds the About screen's view tree in code with Anko: a toolbar pinned to the top and, below
 * it, a scroll view holding a logo, a version label and a card of tappable rows. Row and toolbar
 * taps are forwarded to the controller, and the controller in turn calls showAskQuestionDialog and
 * hideAskQuestionDialog here to drive the dialog. The terms-of-use row expands or collapses a
 * hidden text panel in place, without involving the controller. createView must run before any
 * toggle, because it assigns the lateinit toolbar and termOfUseText fields.
 */
package ru.welvador.presentation.screen.about

import android.os.Build
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bluelinelabs.conductor.Controller

import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.screen.about.dialog.AskQuestionDialog
import ru.welvador.presentation.screen.home.HomeContract

/**
 * Представление для экрана About.
 */
class AboutView(override val controller: AboutContract.Controller) : AboutContract.View, HomeContract.WithDrawerLockedView {

    // views

    private lateinit var toolbar: Toolbar
    /**
     * Assigned inside createView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var termOfUseText: FrameLayout

    /**
     * Created on first use; show and dismiss act on this one instance, so hideAskQuestionDialog
     * closes the dialog that showAskQuestionDialog opened.
     */
    private val askQuestionDialog by lazy { AskQuestionDialog() }

    override fun createView(container: ViewGroup): RelativeLayout = container.context.relativeLayout {
        backgroundResource = R.color.background_dark
        // Lets child views draw beyond their own bounds instead of being clipped by this layout.
        clipChildren = false
        toolbar = toolbar(R.style.AppTheme_Toolbar) {
            // The id is required because the scroll view is placed with below(toolbar), which
            // refers to this id inside the RelativeLayout.
            id = R.id.toolbar
            titleResource = R.string.about_title
            navigationIconResource = R.drawable.ic_arrow_back_white_24dp
            backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
            ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation).toFloat())
            // outlineProvider exists only from API 21; with BACKGROUND the elevation shadow
            // follows the background's shape.
            if (Build.VERSION.SDK_INT >= 21) outlineProvider = ViewOutlineProvider.BACKGROUND
            setNavigationOnClickListener { controller.onNavigationPressed() }
        }.lparams(matchParent, context.dimen(R.dimen.toolbar_height)) { alignParentTop() }
        scrollView {
            verticalLayout {
                // information block
                verticalLayout {
                    backgroundResource = R.color.background_dark
                    horizontalPadding = context.dimen(R.dimen.padding_horizontal)

                    imageView(R.drawable.img_welvador_logo) {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setOnClickListener { controller.openWelvador() }
                    }.lparams(context.dip(200), context.dip(160)) { gravity = Gravity.CENTER }

                    // The literal is inserted with String.format, so the resource string must
                    // contain a matching placeholder such as %s.
                    textView(context.getString(R.string.about_app_version).format("0.2.11")) {
                        textColorResource = R.color.text_gray_light
                        textSizeDimen = R.dimen.text_normal
                        applyMediumFontFamily()
                    }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }
                }.lparams(matchParent, matchParent) { verticalMargin = context.dip(12) }

                // contacts

                verticalLayout {
                    backgroundResource = R.color.background_dark
                    ViewCompat.setElevation(this, context.dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) outlineProvider = ViewOutlineProvider.BACKGROUND
                    // Bound controller method references are passed as () -> Unit, so each of
                    // these controller methods takes no arguments.
                    addItem(R.string.about_feedback, onClickListener = controller::onAskQuestionPressed)
                    // A 1dp empty Space between rows; it draws nothing and only adds a gap.
                    space().lparams(matchParent, context.dip(1))
                    addItem(R.string.about_rate_application, onClickListener = controller::openPlayStorePage)
                    space().lparams(matchParent, context.dip(1))
                    addItem(R.string.about_confidence_policy, onClickListener = controller::openConfidencePolicy)
                    space().lparams(matchParent, context.dip(1))
                    // Inside this lambda, parent is the ViewParent of the contacts card, read when
                    // the row is tapped rather than when it is built.
                    addItem(R.string.about_term_of_use, iconRes = R.drawable.ic_chevron_down_black_24dp, onClickListener = {
                        showHideTermOfUse(parent = parent)
                    })
                    frameLayout {
                        // Keeps a reference so showHideTermOfUse can toggle this panel later.
                        termOfUseText = this
                        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                        backgroundResource = R.drawable.bg_selectable_item
                        horizontalPadding = context.dimen(R.dimen.padding_horizontal)
                        // Starts collapsed, so the first tap on the terms row expands it.
                        visibility = View.GONE

                        textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                            gravity = Gravity.START or Gravity.END or Gravity.CENTER_VERTICAL
                            textResource = R.string.about_term_of_use_text
                            // justificationMode exists only from API 26; older devices keep the
                            // default alignment.
                            if (Build.VERSION.SDK_INT >= 26) justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                            applyLightFontFamily()
                        }.lparams(matchParent, wrapContent) { gravity = Gravity.START or Gravity.FILL }
                    }
                }.lparams(matchParent, wrapContent) { topMargin = context.dip(12) }
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent) { below(toolbar) }
    }

    /**
     * The cast throws ClassCastException unless the controller is a Conductor Controller. The
     * positive and negative button callbacks are routed back to the controller.
     */
    override fun showAskQuestionDialog(isStudent: Boolean, name: String, unitName: String) {
        askQuestionDialog.show(
                controller as Controller,
                isStudent,
                name,
                unitName,
                controller::onAskQuestionPositivePressed,
                controller::onAskQuestionNegativePressed
        )
    }

    /**
     * Because of the lazy delegate, a call before any show creates the dialog first and then
     * dismisses it.
     */
    override fun hideAskQuestionDialog() {
        askQuestionDialog.dismiss()
    }

    // utils

    internal fun showHideTermOfUse(parent: ViewParent) = with(termOfUseText) {
        // Only GONE counts as collapsed, so both VISIBLE and INVISIBLE lead to GONE on the next
        // tap.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            // Tells the parent chain that this panel wants focus, so an enclosing ScrollView can
            // scroll the newly expanded text into view.
            parent.requestChildFocus(this, this)
        } else {
            visibility = View.GONE
        }
    }

    /** Добавляет пункт меню с текстом и необязательной иконкой справа и возвращает его view. */
    private fun LinearLayout.addItem(@StringRes textRes: Int, @DrawableRes iconRes: Int? = null, onClickListener: () -> Unit) : View = frameLayout {
        // Every row has a fixed height of 60dp, whatever the length of its text.
        layoutParams = LinearLayout.LayoutParams(matchParent, dip(60))

        backgroundResource = R.drawable.bg_selectable_item
        horizontalPadding = context.dimen(R.dimen.padding_horizontal)

        textView {
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            textResource = textRes
            applyLightFontFamily()
        }.lparams(matchParent, wrapContent) { gravity = Gravity.START or Gravity.CENTER_VERTICAL }

        // The icon is added only when iconRes is given. In the FrameLayout it is drawn over the
        // right end of the full-width text, at END gravity.
        if (iconRes != null) imageView(iconRes).lparams(wrapContent, wrapContent) { gravity = Gravity.END or Gravity.CENTER_VERTICAL }

        // The listener is set on the whole row rather than on the text or icon, so a tap anywhere
        // in the 60dp area triggers it.
        setOnClickListener { onClickListener() }
    }

}
