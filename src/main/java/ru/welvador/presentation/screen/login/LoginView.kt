/*
 * Builds a sign-in screen in code with Anko: a scrolling column with a logo, a title, username and
 * password fields and a send button, plus a full-screen loading overlay drawn above it. Both
 * fields re-check updateSendButton on each text change, so the button is enabled only while both
 * hold text. The send button and the keyboard Done action both call controller.onSendPressed with
 * the trimmed username and the password as typed. The controller must also implement UiResolver,
 * because it is cast to that type when the view is built. createView must run before showLoading,
 * hideLoading, clearPassword or updateSendButton, because those read lateinit fields that only
 * createView assigns.
 */
package ru.welvador.presentation.screen.login

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.sdk15.listeners.textChangedListener
import org.jetbrains.anko.support.v4.space

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.extension.hideKeyboard
import ru.welvador.presentation.extension.hintColorResource
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract

class LoginView(
        override val controller: LoginContract.Controller
) : LoginContract.View, HomeContract.WithDrawerLockedView {

    /**
     * The cast throws ClassCastException at construction unless the controller also implements
     * UiResolver.
     */
    private val uiResolver = controller as UiResolver

    override val uiResolution: UiResolution = UiResolution(uiResolver)

    private lateinit var loginEdit: EditText

    private lateinit var passwordEdit: EditText

    private lateinit var sendButton: Button

    /**
     * Full-screen overlay that showLoading and hideLoading toggle; it is created hidden in
     * createView.
     */
    private lateinit var loadingLayout: View

    /**
     * The root frame holds the scroll content first and the loading overlay second, so the overlay
     * draws on top of the form when it is visible.
     */
    override fun createView(container: ViewGroup): FrameLayout = container.context.frameLayout {
        backgroundResource = R.color.background
        clipChildren = false
        id = R.id.home_content

        scrollView {
            clipChildren = false

            verticalLayout {
                horizontalPadding = dimen(R.dimen.padding_horizontal)

                imageView {
                    imageResource = R.drawable.img_welvador_logo
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(
                        width = dip(200),
                        height = dip(160)
                ) {
                    gravity = Gravity.CENTER
                }

                textView {
                    textColorResource = R.color.text_gray_light
                    textSizeDimen = R.dimen.text_big
                    applyMediumFontFamily()
                    setText(R.string.welvador_title)
                }.lparams {
                    gravity = Gravity.CENTER
                }

                space().lparams(
                        width = matchParent,
                        height = dip(12)
                )

                loginEdit = editText {
                    id = R.id.login_username

                    background = null
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    textColorResource = R.color.onSecondary
                    hintColorResource = R.color.text_gray_light
                    hintResource = R.string.welvador_login
                    textSizeDimen = R.dimen.text_large

                    imeOptions = EditorInfo.IME_ACTION_NEXT
                    singleLine = true
                    setCompoundDrawablesWithIntrinsicBounds(IconicsDrawable(context, FontAwesome.Icon.faw_user_circle).color(IconicsColor.colorRes(R.color.gray_light)).size(IconicsSize.dp(16)),
                            null,
                            IconicsDrawable(context, FontAwesome.Icon.faw_question_circle).color(IconicsColor.colorRes(R.color.gray_light)).size(IconicsSize.dp(16)),
                            null)
                    compoundDrawablePadding = dip(10)
                    applyLightFontFamily()

                    // A tap on the help icon at the end of the field explains how to sign in
                    setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            // Compound drawables are ordered start, top, end, bottom, so index 2
                            // is the question-circle icon set above.
                            val drawable = compoundDrawables[2]
                            val intrinsicWidth = drawable.bounds.width()
                            val padding = dimen(R.dimen.padding_horizontal)
                            // The tap counts when rawX, a screen coordinate, falls in a band as
                            // wide as the icon that ends one horizontal padding before the field's
                            // right edge. For example, with right 1080, padding 48 and icon width
                            // 42, rawX from 990 to 1032 opens the dialog.
                            if (event.rawX >= (right - padding - intrinsicWidth) && event.rawX <= (right - padding)) {
                                AlertDialog.Builder(this.context, R.style.AppTheme_Dialog).apply {
                                    setTitle(R.string.welvador_cannot_sign_in)
                                    setMessage(R.string.welvador_sign_in_explanation)
                                    setPositiveButton(android.R.string.yes) { _, _ -> }
                                }.show()
                                // Consuming the down event stops the field from taking focus or
                                // moving the cursor when the icon is tapped; any other touch
                                // returns false so the EditText handles it normally.
                                return@setOnTouchListener true
                            }
                        }
                        return@setOnTouchListener false
                    }

                    // Each edit re-evaluates whether the send button may be enabled.
                    textChangedListener {
                        onTextChanged { _, _, _, _ ->
                            updateSendButton()
                        }
                    }

                    // Next moves focus straight to the password field; other actions return false
                    // and fall back to default handling.
                    setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            passwordEdit.requestFocus()
                            return@setOnEditorActionListener true
                        }
                        return@setOnEditorActionListener false
                    }
                }.lparams(
                        width = matchParent,
                        height = dip(40)
                )

                view {
                    backgroundResource = R.color.background_dark
                }.lparams(
                        width = matchParent,
                        height = dip(1)
                ) {
                    verticalMargin = dip(5)
                }

                passwordEdit = editText {
                    id = R.id.login_password

                    background = null
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    textColorResource = R.color.onSecondary
                    hintColorResource = R.color.text_gray_light
                    hintResource = R.string.welvador_password
                    textSizeDimen = R.dimen.text_large

                    // The password input type together with the transformation method masks typed
                    // characters.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    setLines(1)
                    maxLines = 1
                    setCompoundDrawablesWithIntrinsicBounds(IconicsDrawable(context, FontAwesome.Icon.faw_key).color(IconicsColor.colorRes(R.color.gray_light)).size(IconicsSize.dp(18)),
                            null, null, null)
                    compoundDrawablePadding = dip(10)
                    applyLightFontFamily()

                    textChangedListener {
                        onTextChanged { _, _, _, _ ->
                            updateSendButton()
                        }
                    }

                    setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // This guard matches the updateSendButton rule, so Done does nothing
                            // and returns false while either field is empty. The username is
                            // trimmed and the password is sent unchanged.
                            if (loginEdit.text.isNotEmpty() && passwordEdit.text.isNotEmpty()) {
                                context.hideKeyboard(this)
                                controller.onSendPressed(loginEdit.text.toString().trim(), passwordEdit.text.toString())
                                return@setOnEditorActionListener true
                            }
                        }
                        return@setOnEditorActionListener false
                    }
                }.lparams(
                        width = matchParent,
                        height = dip(40)
                )

                space().lparams(
                        width = matchParent,
                        height = dip(12)
                )

                // The button gets a themed context that wraps the accent button style. Passing
                // theme 0 keeps Anko from applying another theme wrapper. It starts disabled until
                // both fields contain text.
                sendButton = ankoView({ AppCompatButton(ContextThemeWrapper(it, R.style.AppTheme_Button_Accent), null, R.attr.accentButtonStyle) }, theme = 0) {
                    id = R.id.login_button
                    setText(R.string.welvador_sign_in)
                    isEnabled = false

                    onClick {
                        // The keyboard is hidden through the password field, which is normally the
                        // focused view when the button is pressed.
                        context.hideKeyboard(passwordEdit)
                        controller.onSendPressed(loginEdit.text.toString().trim(), passwordEdit.text.toString())
                    }
                }.lparams(
                        width = matchParent,
                        height = dip(60)
                )
            }
        }.lparams(
                width = matchParent,
                height = wrapContent
        )

        // The overlay is clickable, so while it is visible it absorbs touches meant for the form
        // underneath; it starts as GONE.
        loadingLayout = frameLayout {
            backgroundResource = R.color.loading_overlay_background
            isClickable = true
            visibility = View.GONE

            progressBar {
            }.lparams {
                gravity = Gravity.CENTER
            }
        }.lparams(
                width = matchParent,
                height = matchParent
        )
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    /**
     * Only the password is cleared, so the username the user entered stays in place.
     */
    override fun clearPassword() {
        passwordEdit.text.clear()
    }

    /**
     * Runs on every text change in either field and applies the same non-empty rule that guards
     * the keyboard Done action.
     */
    fun updateSendButton() {
        sendButton.isEnabled = loginEdit.text.isNotEmpty() && passwordEdit.text.isNotEmpty()
    }
}
