/*
 * Builds a session screen from Anko layout code: a toolbar, a scrolling list of session terms
 * under sticky section headers, and a "not found" overlay that starts hidden. The controller
 * supplies the term list and handles the toolbar's navigation button. It also calls back into the
 * view to toggle the overlay, refresh the list and title, and expand the current term. createView
 * must run first, because it is the only place the lateinit view fields are assigned.
 */
package ru.welvador.presentation.screen.session

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.zakariya.stickyheaders.SectioningAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

import ru.welvador.R
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver

class SessionView(override val controller: SessionContract.Controller) : SessionContract.View {

    /**
     * The cast makes construction throw ClassCastException unless the controller also implements
     * UiResolver.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)

    /**
     * These four fields are set only inside createView, so calling any of the override methods
     * before it throws UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var sessionEventRecyclerView: RecyclerView
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var notFoundText: TextView


    override fun createView(container: ViewGroup): RelativeLayout = with(container.context) {
        relativeLayout {
            backgroundResource = R.color.background_dark

            appBarLayout {
                // Both frame layouts below use this id in their below() rule, so they sit under
                // the app bar instead of overlapping it.
                id = R.id.schedule_app_bar_layout
                backgroundResource = R.color.toolbar_primary_background

                toolbar(R.style.AppTheme_Toolbar) {
                    // The qualifier is needed because inside this block the receiver is the new
                    // Toolbar itself, and the view has to keep a reference so sessionLoaded can
                    // change the title later.
                    this@SessionView.toolbar = this
                    id = R.id.toolbar
                    titleResource = R.string.schedule_title
                    navigationIconResource = R.drawable.ic_menu_white_24dp
                    backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                    setNavigationOnClickListener { controller.onNavigationPressed() }
                }.lparams(matchParent, dimen(R.dimen.toolbar_height))
            }.lparams(matchParent, wrapContent) { addRule(RelativeLayout.ALIGN_PARENT_TOP) }

            frameLayout {
                sessionEventRecyclerView = recyclerView {
                    // Toggles the pressed term section and scrolls to its header when it gets expanded
                    val termPressedListener: (Int) -> Unit = { sectionIndex ->
                        val adapter = this.adapter as SectioningAdapter
                        val currentlyCollapsed = adapter.isSectionCollapsed(sectionIndex)
                        adapter.setSectionIsCollapsed(sectionIndex, !currentlyCollapsed)
                        if (currentlyCollapsed) {
                            (this.layoutManager as StickyHeaderLayoutManager).scrollToPosition(
                                adapter.getAdapterPositionForSectionHeader(sectionIndex)
                            )
                        }

                    }
                    // Headers raise or lower themselves as they move in and out of the pinned
                    // position, so only the stuck header casts a shadow over the rows scrolling
                    // beneath it.
                    layoutManager = StickyHeaderLayoutManager().apply {
                        headerPositionChangedCallback = object :
                            StickyHeaderLayoutManager.HeaderPositionChangedCallback {
                            override fun onHeaderPositionChanged(
                                sectionIndex: Int, header: View, oldPosition: StickyHeaderLayoutManager.HeaderPosition, newPosition: StickyHeaderLayoutManager.HeaderPosition
                            ) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // For example, a header that becomes STICKY gets 2dp of
                                    // elevation, and one that returns to its normal place in the
                                    // list drops back to 0.
                                    val elevated = newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY
                                    ViewCompat.setElevation(header, context.dip(if (elevated) 2 else 0).toFloat())
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // The shadow takes the shape of the header's background,
                                        // so it matches the header's drawn outline.
                                        header.outlineProvider = ViewOutlineProvider.BACKGROUND
                                    }
                                }
                            }
                        }
                    }
                    // The adapter is built from controller.sessionTerms. Section indexes therefore
                    // follow that list's order, which selectCurrentTerm relies on when it compares
                    // positions.
                    adapter = SessionAdapter(controller.sessionTerms, termPressedListener)
                    // The 1dp dividers use the same colour as the root background, so rows appear
                    // separated by thin gaps.
                    addItemDecoration(HorizontalDividerDecoration.Builder().color(ContextCompat.getColor(context, R.color.background_dark))
                        .size(context.dip(1)).build())
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, matchParent) { below(R.id.schedule_app_bar_layout) }

            // The overlay is added after the list in the RelativeLayout and fills the same area,
            // so once visible it draws on top of the list.
            notFoundLayout = frameLayout {
                visibility = View.GONE
                notFoundText = textView {
                    textSizeDimen = R.dimen.text_large
                    textColorResource = R.color.text_gray_light
                    gravity = Gravity.CENTER
                    isAllCaps = true

                    applyMediumFontFamily()
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER
                    horizontalMargin = context.dimen(R.dimen.padding_horizontal)
                }
            }.lparams(matchParent, matchParent) { below(R.id.schedule_app_bar_layout) }
        }
    }

    /**
     * Only the overlay changes here; the list underneath keeps its state. isLecturer chooses which
     * of the two messages is shown.
     */
    override fun showNotFoundMessage(isLecturer: Boolean) {
        notFoundLayout.visibility = View.VISIBLE
        notFoundText.setText(if (isLecturer) R.string.schedule_not_found_for_lecturer
        else R.string.schedule_not_found)
    }

    override fun hideNotFoundMessage() {
        notFoundLayout.visibility = View.GONE
    }

    /**
     * Every section is rebound, and the supplied title replaces the string resource the toolbar
     * got in createView.
     */
    override fun sessionLoaded(title: String) {
        (sessionEventRecyclerView.adapter as SectioningAdapter).notifyAllSectionsDataSetChanged()
        toolbar.title = title
    }

    /**
     * The section whose term number matches is expanded and every other section is collapsed. For
     * example, with term numbers [1, 2, 3] and currentTerm 2, index 1 opens while 0 and 2 close.
     * If nothing matches, indexOfFirst returns -1, so all sections collapse and no scroll is
     * queued.
     */
    override fun selectCurrentTerm(currentTerm: Int) {
        val adapter = sessionEventRecyclerView.adapter as SectioningAdapter
        val allSessionTerms = controller.sessionTerms
        val indexOfCurrentTerm = allSessionTerms.indexOfFirst { it.termNumber == currentTerm }
        for (termIndex in 0 until adapter.numberOfSections) {
            if (termIndex == indexOfCurrentTerm) {
                adapter.setSectionIsCollapsed(termIndex, false)
                // Posting defers the scroll until after this loop has collapsed the later
                // sections. The header's adapter position is therefore looked up only once every
                // section has reached its final state.
                sessionEventRecyclerView.post {
                    (sessionEventRecyclerView.layoutManager as StickyHeaderLayoutManager).scrollToPosition(
                        adapter.getAdapterPositionForSectionHeader(termIndex)
                    )
                }
            } else {
                adapter.setSectionIsCollapsed(termIndex, true)
            }
        }
    }
}
