/*
 * Builds, with Anko, a screen for composing a notification to selected groups: a title, a message,
 * an end date chosen in a date picker, and a three-column grid of groups toggled by tapping. Each
 * of these inputs calls validateNotification, which shows the save button only when the form is
 * complete. The save button builds a GroupNotificationRequest, asks for confirmation, and passes
 * it to the controller. The controller then reports back through groupsLoaded, the loading and
 * not-found methods and onNotificationSent. createView must run before any of those callbacks,
 * because they touch the lateinit views it assigns.
 */
package ru.welvador.presentation.screen.notifications.addnotification

import android.app.DatePickerDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk15.listeners.textChangedListener
import ru.welvador.R
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.presentation.extension.applyCapSentences
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.view.Fab

/**
 * View half of the add-notification screen; it keeps the form state (end date and selected groups)
 * locally and reads the group list straight from the controller.
 */
class AddNotificationView(
        override val controller: AddNotificationContract.Controller,
        private val activity: AppCompatActivity)
    : AddNotificationContract.View, HomeContract.WithDrawerLockedView {
    /**
     * The controller must also implement UiResolver, otherwise this cast throws ClassCastException
     * while the view is being constructed.
     */
    private val uiResolver: UiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)

    // Defaults to two weeks from now
    private var endDate = (Calendar.getInstance().clone() as Calendar).apply {
        // Calendar carries overflow into the month and year, so the 25th of a 31-day month plus 14
        // days becomes the 8th of the next month. The time of day stays as it was when the view
        // was created.
        add(Calendar.DAY_OF_MONTH, 14)
    }
    /**
     * Gives the day without a leading zero, the full month name in the device locale, and a
     * four-digit year. It is used both for the initial field text and after each pick.
     */
    private val dateFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
    /**
     * Called by the DatePickerDialog with a zero-based month, which matches Calendar.MONTH. Only
     * year, month and day are overwritten, so the time of day from construction is kept. Picking
     * today's date therefore gives a moment earlier than now, and that choice is flagged as
     * invalid.
     */
    private val endDialog = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        endDate.run {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
        }

        // Keeps the field text in step with endDate, which is what actually gets sent.
        endEditText.setText(dateFormat.format(endDate.time))

        // An end date at or before the current moment shows an error under the field. Any later
        // date clears it.
        endInputLayout.error = if (endDate.timeInMillis <= System.currentTimeMillis())
            activity.getString(R.string.notification_add_invalid) else null

        // The date affects whether the form can be saved, so the save button is re-evaluated after
        // every pick.
        validateNotification()
    }

    /**
     * Groups the user has ticked, in the order they were tapped. That order carries into the
     * request's ids and receiver text. Toggling relies on Group equality for contains and remove.
     */
    private val selectedGroups: MutableList<Group> = mutableListOf()

    /**
     * All of these are assigned inside createView. Touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var notificationScrollView: ScrollView
    private lateinit var titleInputLayout: TextInputLayout
    private lateinit var titleEditText: EditText
    private lateinit var messageInputLayout: TextInputLayout
    private lateinit var messageEditText: EditText
    private lateinit var endInputLayout: TextInputLayout
    private lateinit var endEditText: EditText
    private lateinit var groupsRecyclerView: RecyclerView
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var notFoundText: TextView
    private lateinit var loadingLayout: View
    private lateinit var saveButton: Fab

    override fun createView(
            container: ViewGroup
    ): RelativeLayout = with(container.context) {
        relativeLayout {
            backgroundResource = R.color.background_dark

            // The id is required because the later siblings use below(toolbar), and RelativeLayout
            // rules work through view ids.
            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.notification_add_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                // Back navigation is left to the controller.
                setNavigationOnClickListener { controller.onNavigationPressed() }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height))

            // The form scrolls under the toolbar. showNotFoundMessage hides it as a whole.
            notificationScrollView = scrollView {
                verticalLayout {
                    layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                    verticalPadding = dimen(R.dimen.padding_vertical)
                    horizontalPadding = dimen(R.dimen.padding_horizontal)

                    titleInputLayout = textInputLayout {
                        // Turning on error mode up front reserves room for the error line, so
                        // setting an error later does not shift the layout.
                        isErrorEnabled = true

                        titleEditText = textInputEditText {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.notification_add_topic
                            singleLine = true
                            imeOptions = EditorInfo.IME_ACTION_NEXT

                            applyCapSentences()
                            applyLightFontFamily()

                            // A blank or whitespace-only title shows the required error. The error
                            // appears only after the first edit, not for the empty field at start.
                            textChangedListener {
                                onTextChanged { text, _, _, _ ->
                                    titleInputLayout.error = if (text.isNullOrBlank()) activity
                                            .getString(R.string.notifiaction_add_required) else null

                                    validateNotification()
                                }
                            }
                        }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(5) }

                    messageInputLayout = textInputLayout {
                        isErrorEnabled = true

                        messageEditText = textInputEditText {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.notification_add_message
                            imeOptions = EditorInfo.IME_ACTION_NEXT

                            applyCapSentences()
                            applyLightFontFamily()

                            // Same required-field check as the title, but for the multi-line
                            // message.
                            textChangedListener {
                                onTextChanged { text, _, _, _ ->
                                    messageInputLayout.error = if (text.isNullOrBlank()) activity
                                            .getString(R.string.notifiaction_add_required) else null

                                    validateNotification()
                                }
                            }
                        }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(5) }

                    endInputLayout = textInputLayout {
                        isErrorEnabled = true

                        endEditText = textInputEditText {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                            hintResource = R.string.notification_add_date
                            // Not focusable, so a tap opens the date picker below instead of the
                            // keyboard. Turning off long click blocks text selection and paste
                            // into the field.
                            isFocusable = false
                            isLongClickable = false

                            applyLightFontFamily()

                            // Shows the default date of two weeks ahead before the user picks
                            // anything.
                            setText(dateFormat.format(endDate.time))

                            setOnClickListener {
                                // The picker opens on the current endDate, so re-opening it starts
                                // from the last choice.
                                DatePickerDialog(
                                        context,
                                        endDialog,
                                        endDate.get(Calendar.YEAR),
                                        endDate.get(Calendar.MONTH),
                                        endDate.get(Calendar.DAY_OF_MONTH)
                                ).show()
                            }
                        }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(5) }

                    textView(R.string.notification_add_groups) {
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.onSecondary

                        applyLightFontFamily()
                    }.lparams(matchParent, wrapContent) { topMargin = dip(10) }

                    groupsRecyclerView = recyclerView {
                        // Groups are laid out three per row.
                        layoutManager = GridLayoutManager(context, 3)
                        // The adapter and this callback share controller.groups. The position
                        // reported by the adapter is looked up in that same list to find the
                        // tapped group.
                        adapter = GroupAdapter(controller.groups) { position ->
                            controller.groups[position].let { group ->
                                if (selectedGroups.contains(group))
                                    // A second tap on a selected group removes it, so each tap
                                    // flips the selection.
                                    selectedGroups.remove(group)
                                else
                                    selectedGroups.add(group)

                                validateNotification()
                            }
                        }
                    }.lparams(matchParent, matchParent) { topMargin = dip(5) }
                }
            }.lparams(matchParent, matchParent) { below(toolbar) }

            // Empty-state overlay, hidden until showNotFoundMessage fills in its text.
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
                    horizontalMargin = dimen(R.dimen.padding_horizontal)
                }
            }.lparams(matchParent, matchParent) { below(toolbar) }

            // Being clickable makes the overlay consume touches, so the form underneath cannot be
            // edited while loading is shown.
            loadingLayout = relativeLayout {
                backgroundResource = R.color.loading_overlay_background
                isClickable = true
                visibility = View.GONE

                verticalPadding = dip(5)

                progressBar {
                    id = R.id.notification_progress_bar
                    bottomPadding = dip(5)
                }.lparams(matchParent, wrapContent) { gravity = Gravity.CENTER }
            }.lparams(matchParent, matchParent) { below(toolbar) }

            // Starts hidden. Only validateNotification shows it, once every condition holds.
            saveButton = customView<Fab> {
                hide()

                imageResource = R.drawable.ic_check_white_24dp

                // Receiver is the group names joined with joinToString's default ", ", so groups
                // "A" and "B" give "A, B".
                setOnClickListener {
                    // End date is sent in the "/Date(millis)/" form
                    "/Date(${endDate.timeInMillis})/".let { endDateString ->
                        GroupNotificationRequest(
                                title = titleEditText.text.toString(),
                                text = messageEditText.text.toString(),
                                groups = selectedGroups.map { it.id },
                                receiver = selectedGroups.joinToString { it.name },
                                endDate = endDateString
                        ).let { request ->
                            AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
                                setTitle(request.title)
                                setMessage(request.text)
                                // Only the positive button sends the request. The negative button
                                // just closes the dialog.
                                setPositiveButton(android.R.string.yes) {
                                    dialog, which -> controller.sendNotification(request)
                                }
                                setNegativeButton(android.R.string.no) {
                                    dialog, which -> Unit
                                }
                            }.show()
                        }
                    }
                }
            }.lparams(wrapContent, wrapContent) {
                // Anchors the button to the bottom-right corner, inset by the standard padding.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                verticalMargin = dimen(R.dimen.padding_vertical)
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }
    }

    override fun groupsLoaded(groups: List<Group>) {
        // The adapter holds the same controller.groups list, so a refresh only needs a notify. The
        // !! relies on createView having set the adapter.
        groupsRecyclerView.adapter!!.notifyDataSetChanged()
    }

    override fun onNotificationSent(success: Boolean) {
        // Only a message is shown. The form keeps its contents after success or failure.
        if (success) uiResolver.showMessage(R.string.notification_add_success)
        else uiResolver.showMessage(R.string.notification_add_error)
    }

    /**
     * Shows the touch-blocking overlay built in createView.
     */
    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * Removes the overlay with GONE, so it takes no space in the layout.
     */
    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    /**
     * The save button and the form are hidden together, so nothing can be sent from the empty
     * state.
     */
    override fun showNotFoundMessage() {
        saveButton.hide()

        notificationScrollView.visibility = View.GONE
        notFoundLayout.visibility = View.VISIBLE
        notFoundText.setText(R.string.notification_add_not_found)
    }

    /**
     * Conditions: non-blank title and message, at least one selected group, and an end date later
     * than now. The "== true" checks treat null text as failing. For example, title "Hi" with a
     * message of only spaces keeps the button hidden. The current time is read on each call, so a
     * date that was valid can stop being valid.
     */
    private fun validateNotification() {
        if (titleEditText.text?.isNotBlank() == true &&
                messageEditText.text?.isNotBlank() == true &&
                selectedGroups.isNotEmpty() &&
                endDate.timeInMillis > System.currentTimeMillis())
            saveButton.show()
        else saveButton.hide()
    }
}
