/*
 * Builds a full-screen article page that shows a web-hosted article inside a pull-to-refresh
 * WebView, with a loading overlay and a not-found message stacked above it. createView must run
 * first, because it assigns the lateinit views that the WebViewClient callbacks later touch.
 * During a load, the client records HTTP and SSL errors in a flag and reads it once the page
 * finishes, which decides whether the not-found layer shows. Link taps never navigate inside the
 * WebView; they go either to a mail composer or to an external viewer.
 */
package ru.welvador.presentation.screen.feed.article

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.N
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import java.net.URI
import java.net.URL

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.extension.startSendToMail

/**
 * getArticleContentLink receives true only when the system is in night mode and the WebView cannot
 * force dark rendering itself; baseUrl's authority is the host replaced in tapped links.
 */
class ArticlePagerView(
    private val context: Context,
    private val getArticleContentLink: (Boolean) -> String,
    private val baseUrl: String
) {

    /**
     * Assigned only inside createView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var loadingLayout: FrameLayout
    private lateinit var notFoundLayout: FrameLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Child order sets the stacking: the refresh layout with the WebView sits at the bottom, the
     * loading overlay covers it, and the not-found layer is added last so it draws on top.
     */
    fun createView(): RelativeLayout = with(context) {
        relativeLayout {

            backgroundResource = R.color.background_dark
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            swipeRefreshLayout = swipeRefreshLayout {

                backgroundResource = R.color.background_dark
                // Pulling reloads the current page; onPageFinished clears the spinner afterwards.
                onRefresh { webView.reload() }

                webView = webView {

                    backgroundResource = R.color.background_dark

                    with(settings) {
                        javaScriptEnabled = true
                    }

                    webViewClient = createWebViewClient()

                    // There are three cases. In night mode with FORCE_DARK support, the normal
                    // link is requested and the WebView darkens it. In night mode without that
                    // support, the link is requested with true. In day mode, the normal link is
                    // requested.
                    if (isDarkMode()) {
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                            loadUrl(getArticleContentLink(false))
                        } else {
                            loadUrl(getArticleContentLink(true))
                        }
                    } else {
                        loadUrl(getArticleContentLink(false))
                    }
                }
            }.lparams(matchParent, matchParent)

            loadingLayout = frameLayout {

                backgroundResource = R.color.background_dark
                // Clickable so that taps do not fall through to the WebView while the page is
                // still loading.
                isClickable = true
                visibility = View.VISIBLE

                progressBar().lparams { gravity = Gravity.CENTER }
            }.lparams(matchParent, matchParent)

            notFoundLayout = frameLayout {

                visibility = View.GONE

                textView {

                    textSizeDimen = R.dimen.text_large
                    textColorResource = R.color.text_gray_light

                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    isAllCaps = true
                    applyMediumFontFamily()
                    setText(R.string.article_not_found)
                }.lparams(matchParent, wrapContent) {
                    gravity =  Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    horizontalMargin = dimen(R.dimen.padding_horizontal)

                }
            }.lparams(matchParent, matchParent)
        }
    }

    private fun createWebViewClient(): WebViewClient = object : WebViewClient() {

        // Set by the error callbacks during a load and reset after every onPageFinished, so an
        // error only affects the load in which it happened.
        private var isError: Boolean = false

        override fun onPageFinished(view: WebView, url: String) {
            loadingLayout.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = false
            // For example, an HTTP 404 sets isError and the following finish shows the not-found
            // text; a successful pull-to-refresh then hides it again.
            notFoundLayout.visibility = if (isError) View.VISIBLE else View.GONE
            isError = false
        }

        // Returning true means the WebView itself never follows a tapped link.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            if (url.contains("mailto")) {
                val email = url.replace("mailto:", "")
                context.startSendToMail(email)
            } else {
                // Links pointing to the API host are opened on the public site instead
                val baseUrlDomen = URL(baseUrl).authority
                // URL.authority includes the port when baseUrl has one, and replace swaps every
                // occurrence of it anywhere in the tapped URL.
                val finalUrl = url.replace(baseUrlDomen, "university.example")
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)))
            }

            return true
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            isError = true
        }

        // Above N, the default handling cancels the load and the page is marked as an error. On N
        // and below, handleSslError decides: when it passes, the load proceeds without setting
        // isError.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) = if (SDK_INT > N) {
            super.onReceivedSslError(view, handler, error)
            isError = true
        } else {
            if (handleSslError(error)) handler.proceed() else { handler.cancel(); isError = true }
        }

        // On older systems, accept a still valid certificate issued for the university's own domain
        private fun handleSslError(error: SslError): Boolean =
            URI(error.url).host.endsWith(".university.example") && error.certificate.issuedTo.dName.endsWith(".university.example")
                && error.certificate.validNotAfterDate.time > System.currentTimeMillis()
    }

    /**
     * Masks uiMode down to its night bits, so other flags packed into uiMode, such as the UI type,
     * do not affect the comparison.
     */
    private fun isDarkMode() =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
