/*
 * Builds the settings screen in code with Anko and relays every user action on it to the
 * controller, which pushes state back through the View interface methods. createView has to run
 * first, because it assigns the lateinit view fields that every other method reads and writes.
 * After that, settingsLoaded sets the switches and shows or hides rows, showAdminSettingsLayout
 * reveals two hidden admin rows, and documentsLoaded with setImage drive a pension document
 * dialog. The theme, export and delete dialogs are each created lazily on first use and then
 * reused for the life of this view.
 */
package ru.welvador.presentation.screen.settings

import kotlin.jvm.internal.Ref
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.text.InputType
import android.util.Base64
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bluelinelabs.conductor.Controller
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.*
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.*
import org.jetbrains.anko.sdk15.listeners.*
import org.jetbrains.anko.support.v4.space

import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser
import ru.tinkoff.decoro.slots.Slot
import ru.tinkoff.decoro.watchers.MaskFormatWatcher
import ru.welvador.R
import ru.welvador.domain.model.Pension
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyCapSentences
import ru.welvador.presentation.extension.setHintColorResource
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.settings.dialog.DeleteCalendarDialog
import ru.welvador.presentation.screen.settings.dialog.ExportCalendarDialog
import ru.welvador.presentation.screen.settings.dialog.SwitchThemeDialog
import ru.welvador.presentation.screen.settings.viewmodel.CalendarAccount
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar
import ru.welvador.presentation.screen.settings.viewmodel.UserCalendar

@Suppress("NAME_SHADOWING")
class SettingsView(
    override val controller: SettingsContract.Controller,
    internal val activity: AppCompatActivity
) : SettingsContract.View {

    /**
     * The cast throws ClassCastException unless the controller also implements UiResolver;
     * messages and snackbars from this view go through it.
     */
    private val uiResolver: UiResolver = controller as UiResolver

    /**
     * Built from the same resolver, so messages shown through uiResolution and through uiResolver
     * use one target.
     */
    override val uiResolution = UiResolution(uiResolver)

    /**
     * Set through the assign callback of addItem during createView; settingsLoaded shows this row
     * only for students.
     */
    private lateinit var pensionLayout: FrameLayout
    /**
     * Also assigned through addItem; its visibility follows whether a calendar export exists.
     */
    private lateinit var deleteCalendarButton: FrameLayout
    /**
     * Label under the theme card; onThemeChanged rewrites it with the name of the chosen theme.
     */
    private lateinit var currentTheme: TextView
    private lateinit var checkUpdatesSwitch: SwitchCompat
    private lateinit var useNewScheduleSwitch: SwitchCompat
    private lateinit var toolbar: Toolbar
    /**
     * Full-screen overlay added after the scroll view, so it draws above the content.
     */
    private lateinit var loadingLayout: View
    internal var isOpenScreen = true

    /**
     * Builds the whole view tree in one pass and assigns the lateinit fields as it goes. Children
     * of the RelativeLayout are laid out in the order added: the toolbar is pinned to the top, the
     * scroll view and the loading overlay are placed below it, and the overlay comes last so it
     * covers the scroll view.
     */
    override fun createView(container: ViewGroup): RelativeLayout = container.context.relativeLayout {
        backgroundResource = R.color.background_dark
        clipChildren = false
        toolbar = toolbar(R.style.AppTheme_Toolbar) {
            id = R.id.toolbar
            titleResource = R.string.settings_title
            navigationIconResource = R.drawable.ic_menu_white_24dp
            backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
            ViewCompat.setElevation(this, dimen(R.dimen.toolbar_elevation).toFloat())
            // outlineProvider exists only from API 21; taking the outline from the background lets
            // the elevation cast a shadow shaped like the toolbar's background.
            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = ViewOutlineProvider.BACKGROUND
            }
            // The navigation icon is the menu drawable, but the click goes to the controller,
            // which decides what pressing it does.
            setNavigationOnClickListener { controller.onNavigationPressed() }
        }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        scrollView {
            verticalLayout {
                // Theme card: the whole card is clickable and opens the theme dialog; its second
                // line shows the currently selected theme.
                verticalLayout {
                    backgroundResource = R.drawable.bg_selectable_item
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }
                    space().lparams(matchParent, dip(5))
                    textView {
                        textResource = R.string.settings_theme
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.onSecondary
                        applyLightFontFamily()
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    space().lparams(matchParent, dip(5))
                    textView {
                        // first throws NoSuchElementException if no theme reports isSelected, so
                        // the controller must mark exactly one theme as selected before createView
                        // runs.
                        controller.themes.first { it.isSelected() }
                            .apply { textResource = nameId }
                        currentTheme = this
                        textSizeDimen = R.dimen.text_normal
                        textColorResource = R.color.text_gray
                        applyLightFontFamily()
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    // The click is set on the card layout, not on the text views, so a tap
                    // anywhere on the 60dp card opens the dialog.
                    onClick { showSwitchThemeDialog() }
                }.lparams(matchParent, dip(60)) {
                    topMargin = dip(12)
                }

                verticalLayout {
                    backgroundResource = R.color.background_dark
                    ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }
                    space().lparams(matchParent, dip(1))
                    // No check listener is attached here. settingsLoaded sets the stored value and
                    // then attaches the listener, so toggles made before settings arrive are not
                    // reported.
                    switchCompat {
                        checkUpdatesSwitch = this
                        layoutParams = LinearLayout.LayoutParams(matchParent, dip(60))
                        horizontalPadding = dimen(R.dimen.padding_horizontal)
                        backgroundResource = R.drawable.bg_selectable_item
                        textColorResource = R.color.onSecondary
                        textSizeDimen = R.dimen.text_large
                        textResource = R.string.settings_check_updates
                        applyLightFontFamily()
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(12)
                }

                verticalLayout {
                    backgroundResource = R.color.background_dark
                    ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }
                    space().lparams(matchParent, dip(1))
                    switchCompat {
                        useNewScheduleSwitch = this
                        layoutParams = LinearLayout.LayoutParams(matchParent, dip(60))
                        horizontalPadding = dimen(R.dimen.padding_horizontal)
                        backgroundResource = R.drawable.bg_selectable_item
                        textColorResource = R.color.onSecondary
                        textSizeDimen = R.dimen.text_large
                        textResource = R.string.settings_use_new_schedule
                        applyLightFontFamily()
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(12)
                }

                // The assign lambda keeps the created row in pensionLayout, so settingsLoaded can
                // hide it; a tap loads the documents shown later by documentsLoaded.
                addItem(
                    R.string.settings_pension,
                    FontAwesome.Icon.faw_id_card,
                    true,
                    {pensionLayout = it})
                { controller.loadDocuments() }

                addItem(
                    R.string.settings_export_to_calendar,
                    FontAwesome.Icon.faw_calendar_plus,
                    true,
                    null)
                { controller.onExportCalendarPressed() }

                // isMargin is false, so this row has no top gap and sits directly under the export
                // row; it is stored so it can be shown or hidden with the export state.
                addItem(
                        R.string.settings_delete_from_calendar,
                        FontAwesome.Icon.faw_calendar_minus,
                        false,
                        { deleteCalendarButton = it })
                { controller.onDeleteCalendarPressed() }

                addItem(
                        R.string.home_drawer_about,
                        FontAwesome.Icon.faw_info_circle,
                        true,
                        null)
                { controller.onAboutPressed() }

                // A SignOutDialogAction built with this view is passed as the click callback and
                // is invoked when the row is tapped.
                addItem(
                        R.string.welvador_sign_out,
                        FontAwesome.Icon.faw_sign_out_alt,
                        true,
                        null,
                        SignOutDialogAction(this@SettingsView))

                // Admin row for a temporary host, hidden until showAdminSettingsLayout makes it
                // visible.
                frameLayout {
                    visibility = View.GONE
                    backgroundResource = R.drawable.bg_selectable_item
                    ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }
                    tempConnectionStringEdit = editText {
                        background = null
                        horizontalPadding = dimen(R.dimen.padding_horizontal)
                        textColorResource = R.color.onSecondary
                        setHintColorResource(R.color.text_gray_light)
                        textSizeDimen = R.dimen.text_large
                        singleLine = true
                        hintResource = R.string.settings_host
                        applyLightFontFamily()
                        // Edits are reported only while the switch is on. Empty text is sent as
                        // null rather than "", so clearing the field reads as "no host".
                        textChangedListener {
                            afterTextChanged { text ->
                                if (useTempConnectionString.isChecked) {
                                    controller.onCheckedChangeUseTempConnectionString(
                                        true,
                                        text?.takeIf { it.isNotEmpty() }?.toString())
                                }
                            }
                        }
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    // The switch enables or disables the host field and reports its new state with
                    // the current host. As in the text listener, an empty field becomes null.
                    useTempConnectionString = switchCompat {
                        backgroundResource = R.drawable.bg_selectable_item
                        setOnCheckedChangeListener { _, isChecked ->
                            tempConnectionStringEdit.isEnabled = isChecked
                            val host = tempConnectionStringEdit.text
                                .takeIf { it.isNotEmpty() }
                                ?.let { tempConnectionStringEdit.text.toString() }
                            controller.onCheckedChangeUseTempConnectionString(isChecked, host)
                        }
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        horizontalMargin = dip(16)
                    }
                    tempConnectionStringLayout = this
                }.lparams(matchParent, dip(60)) {
                    topMargin = dip(12)
                }

                // Second admin row, for switching to another user: a login field with a sign-in
                // button. It stays hidden until showAdminSettingsLayout.
                frameLayout {
                    visibility = View.GONE
                    backgroundResource = R.drawable.bg_selectable_item
                    ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
                    if (Build.VERSION.SDK_INT >= 21) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }
                    newUserEdit = editText {
                        background = null
                        horizontalPadding = dimen(R.dimen.padding_horizontal)
                        textColorResource = R.color.onSecondary
                        setHintColorResource(R.color.text_gray_light)
                        textSizeDimen = R.dimen.text_large
                        singleLine = true
                        hintResource = R.string.settings_new_user
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        applyLightFontFamily()
                        textChangedListener {
                            // The button is enabled only while the login field has text; it starts
                            // disabled.
                            afterTextChanged { text -> changeUserButton.isEnabled = !text.isNullOrEmpty() }
                        }
                        // Treats either the IME Done action or a hardware Enter key-down as
                        // submit. Returning true consumes the event, so the keyboard does not also
                        // handle it.
                        setOnEditorActionListener { _, actionId, event ->
                            val isEnterPressed = actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER)
                            if (isEnterPressed) {
                                controller.onClickChangeUser(text.toString())
                            }
                            isEnterPressed
                        }
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    // ankoView takes a custom factory here so the button gets the accent style
                    // through a ContextThemeWrapper plus the accentButtonStyle attribute. theme =
                    // 0 keeps Anko from wrapping the context a second time.
                    changeUserButton = ankoView({ ctx ->
                        AppCompatButton(
                            ContextThemeWrapper(ctx, R.style.AppTheme_Button_Accent),
                            null,
                            R.attr.accentButtonStyle)
                    }, theme = 0) {
                        id = R.id.login_button
                        textResource = R.string.welvador_sign_in
                        isEnabled = false
                        // Sends whatever the login field holds; the enabled state above keeps it
                        // from firing while the field is empty.
                        onClick { controller.onClickChangeUser(newUserEdit.text.toString()) }
                    }.lparams {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        horizontalMargin = dip(16)
                    }
                    changeUserLayout = this
                }.lparams(matchParent, dip(60)) {
                    topMargin = dip(1)
                }
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent) {
            below(toolbar)
        }

        // isClickable makes the overlay absorb touches, so the settings below cannot be used while
        // loading. Because it sits below the toolbar, the navigation button stays reachable.
        loadingLayout = frameLayout {
            backgroundResource = R.color.loading_overlay_background
            visibility = View.GONE
            isClickable = true
            progressBar().lparams {
                gravity = Gravity.CENTER
            }
        }.lparams(matchParent, matchParent) {
            below(toolbar)
        }
    }

    /**
     * Requires createView to have run; loadingLayout is lateinit and throws if read before it is
     * assigned.
     */
    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    /**
     * Shows a modal dialog with a masked pension number field, a preview of the stored document
     * image and a button to pick a new image. The send button's behaviour is attached on show,
     * through DocumentsDialogShowListener, which gets the dialog, the pension and the reference to
     * the number field layout.
     */
    override fun documentsLoaded(pension: Pension) {
        // A mutable holder is needed because the text watcher is created inside the
        // textInputLayout builder, before the layout is returned and stored in element. The
        // watcher and the show listener therefore reach the layout through this shared reference.
        val snilsTextView = Ref.ObjectRef<TextInputLayout?>()
        // Casts the controller to a Conductor Controller to get its activity. The !! throws if the
        // controller is not attached to an activity when documents arrive.
        val dialog = AlertDialog.Builder((controller as Controller).activity!!, R.style.AppTheme_Dialog).apply {
            // Not cancelable, so back and outside taps do not dismiss it; only the buttons close
            // it.
            setCancelable(false)
            setTitle(R.string.settings_pension)
            setView(context.scrollView {
                verticalLayout {
                    layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                    verticalPadding = dimen(R.dimen.padding_vertical)
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    snilsTextView.element = textInputLayout {
                        isErrorEnabled = true
                        textInputEditText {
                            // Each underscore is a digit slot, giving 11 digits grouped as
                            // 3-3-3-2. A terminated mask rejects input past the last slot.
                            val slots: Array<Slot> = UnderscoreDigitSlotsParser().parseSlots("___-___-___ __")
                            val formatWatcher = MaskFormatWatcher(MaskImpl.createTerminated(slots))
                            formatWatcher.installOn(this)
                            // The text is set after the watcher is installed, so the stored digits
                            // are shown already formatted by the mask.
                            setText(pension.getDigitText())
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                            hintTextColor = ContextCompat.getColor(context, R.color.text_gray_light)
                            hintResource = R.string.settings_pension_number
                            inputType = InputType.TYPE_CLASS_PHONE
                            imeOptions = EditorInfo.IME_ACTION_DONE
                            applyCapSentences()
                            applyLightFontFamily()
                            // A complete number is stored in the pension and checked; any other
                            // edit clears it and the error.
                            textChangedListener(PensionNumberTextWatcher(this@SettingsView, snilsTextView, pension))
                            setOnEditorActionListener { _, actionId, event ->
                                val isEnterPressed = actionId == EditorInfo.IME_ACTION_DONE ||
                                        (event != null && event.action == KeyEvent.ACTION_DOWN &&
                                                event.keyCode == KeyEvent.KEYCODE_ENTER)
                                // Done only drops focus, which hides the cursor; it does not
                                // submit the dialog.
                                if (isEnterPressed) {
                                    clearFocus()
                                }
                                isEnterPressed
                            }
                        }
                    }

                    // Kept in a field so setImage can replace the preview after a new image is
                    // picked.
                    imageView = imageView {
                        if (pension.document != null) {
                            // The stored document is a Base64 string decoded to bytes and then to
                            // a bitmap. When there is no document, a placeholder drawable is shown
                            // instead.
                            val decodedString = Base64.decode(pension.document.file, Base64.DEFAULT)
                            val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                            setImageBitmap(decodedByte)
                        } else {
                            setImageDrawable(resources.getDrawable(R.drawable.no_image))
                        }
                        adjustViewBounds = true
                    }.lparams(matchParent, dip(250)) { gravity = Gravity.CENTER_HORIZONTAL; topMargin = dip(5) }

                    // Warning text that starts hidden; setImage hides it again once an image is
                    // supplied.
                    noImageTextView = textView {
                        textResource = R.string.settings_pension_pick_image
                        textColorResource = R.color.red_700
                        visibility = View.GONE
                    }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dip(5) }

                    ankoView({ ctx ->
                        AppCompatButton(
                            ContextThemeWrapper(ctx, R.style.AppTheme_Button_Accent),
                            null,
                            R.attr.accentButtonStyle)
                    }, theme = 0) {
                        horizontalPadding = dimen(R.dimen.padding_horizontal)
                        textColorResource = R.color.onPrimary
                        textSizeDimen = R.dimen.text_large
                        textResource = R.string.settings_pension_pick_image
                        applyLightFontFamily()
                        onClick { controller.openDocuments() }
                    }.lparams(matchParent, dip(60)) {
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = dip(5)
                    }
                }
            })
            setPositiveButton(R.string.settings_pension_send, null)
            // Cancel clears the controller's stored photo path so a picked but unsent image is not
            // reused.
            setNegativeButton(R.string.cancel) { _, _ -> controller.currentPhotoPath = "" }
        }.create()
        // The positive button is wired up on show so that the dialog stays open until the data is sent
        dialog.setOnShowListener(DocumentsDialogShowListener(this, dialog, pension, snilsTextView))
        dialog.show()
    }

    private lateinit var imageView: ImageView
    internal lateinit var noImageTextView: TextView

    /**
     * Replaces the preview built in documentsLoaded; it relies on that dialog having been built,
     * since imageView is lateinit.
     */
    override fun setImage(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
        noImageTextView.visibility = View.GONE
    }

    /**
     * Created on first use and reused afterwards; hideSwitchThemeDialog goes through the same
     * instance.
     */
    private val switchThemeDialog by lazy { SwitchThemeDialog() }

    /**
     * The dialog receives the theme list and calls onThemeChanged with the chosen theme id.
     */
    override fun showSwitchThemeDialog() {
            switchThemeDialog.show(
                controller = controller as Controller,
                themes = controller.themes,
                onThemeChanged = { theme ->
                    this.onThemeChanged(theme)
                })
    }

    /**
     * Looks the theme up by id, updates the label on the theme card and tells the controller to
     * apply the night mode. first throws if the id matches no theme.
     */
    private fun onThemeChanged(theme: Int) {
        controller.themes
            .first { it.themeId == theme }
            .apply {
                currentTheme.textResource = nameId
                controller.onDefaultNightModeChanged(theme)
            }
    }

    override fun hideSwitchThemeDialog() {
        switchThemeDialog.dismiss()
    }

    private val exportCalendarDialog by lazy { ExportCalendarDialog() }

    /**
     * Accounts map to their calendars. The positive callback forwards the chosen calendar, account
     * and delete-old-events flag to the controller; the negative one just dismisses.
     */
    override fun showExportCalendarDialog(
            calendars: Map<CalendarAccount, List<UserCalendar>>,
            isAlreadyExported: Boolean) {
        exportCalendarDialog.show(
                controller = controller as Controller,
                accounts = calendars,
                isAlreadyExported = isAlreadyExported,
                onPositive = ::exportEvents,
                onNegative = ::hideExportCalendarDialog)
    }

    /**
     * Kept as a separate method so it can be passed to the dialog as a function reference.
     */
    private fun exportEvents(calendar: UserCalendar, account: CalendarAccount, shouldDeleteOldEvents: Boolean) {
        controller.exportEventsToCalendar(calendar, account, shouldDeleteOldEvents)
    }

    override fun hideExportCalendarDialog() {
        exportCalendarDialog.dismiss()
    }

    private val deleteCalendarDialog by lazy { DeleteCalendarDialog() }

    /**
     * The dialog is given the exported calendar; confirming sends the list of event ids to delete
     * to the controller.
     */
    override fun showDeleteCalendarDialog(exportedCalendar: ExportedCalendar) {
        deleteCalendarDialog.show(
                controller = controller as Controller,
                exportedCalendar = exportedCalendar,
                onPositivePressed = ::deleteEvents,
                onNegativePressed = ::hideDeleteCalendarDialog)
    }

    private fun deleteEvents(eventIds: List<Long>) {
        controller.deleteEventsFromCalendar(eventIds)
    }

    override fun hideDeleteCalendarDialog() {
        deleteCalendarDialog.dismiss()
    }

    /**
     * Shows the message with an Open action that views the calendar at the current time. For
     * example, at 1700000000000 ms the URI is CalendarContract.CONTENT_URI followed by
     * /time/1700000000000.
     */
    override fun onCalendarActionCompleted(message: String) {
        uiResolver.showMessageWithAction(message, activity.getString(R.string.open)) {
            val builder: Uri.Builder = CalendarContract.CONTENT_URI.buildUpon()
            builder.appendPath("time")
            ContentUris.appendId(builder, System.currentTimeMillis())
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(builder.build())

            activity.startActivity(intent)
        }
    }

    override fun onCalendarActionFailed(messageRes: Int) {
        uiResolver.showMessage(messageRes)
    }

    /**
     * Applies stored settings after the view exists. Each switch gets its value before its
     * listener is attached, so on the first call restoring state does not echo back to the
     * controller. The delete-calendar and pension rows are shown or hidden from the flags.
     */
    override fun settingsLoaded(
            checkUpdates: Boolean,
            useNewSchedule: Boolean,
            isStudent: Boolean,
            calendarExported: Boolean
    ) {
        checkUpdatesSwitch.apply {
            isChecked = checkUpdates
            setOnCheckedChangeListener { _, isChecked ->
                controller.onCheckUpdatesChanged(isChecked)
            }
        }
        useNewScheduleSwitch.apply {
            isChecked = useNewSchedule
            setOnCheckedChangeListener { _, isChecked ->
                controller.onUseNewScheduleChanged(isChecked)
            }
        }
        // The same row is also toggled later by showDeleteCalendarButton and
        // hideDeleteCalendarButton, after export or delete actions.
        deleteCalendarButton.visibility = if (calendarExported) View.VISIBLE else View.GONE
        pensionLayout.visibility = if (isStudent) View.VISIBLE else View.GONE
    }

    override fun showDeleteCalendarButton() {
        deleteCalendarButton.visibility = View.VISIBLE
    }

    override fun hideDeleteCalendarButton() {
        deleteCalendarButton.visibility = View.GONE
    }

    override fun showMessage(messageRes: Int) {
        uiResolver.showMessage(messageRes)
    }

    /**
     * These views are assigned in createView. The internal ones can also be reached by other
     * classes in the same module.
     */
    internal lateinit var changeUserButton: Button
    private lateinit var tempConnectionStringLayout: View
    internal lateinit var  newUserEdit: EditText
    internal lateinit var  tempConnectionStringEdit: EditText
    internal lateinit var  useTempConnectionString: SwitchCompat
    private lateinit var changeUserLayout: View

    /**
     * Reveals both admin rows and fills them. The host text is set before the switch, so a text
     * listener fires only if the switch was already on. Setting isChecked calls the switch
     * listener only when the state actually changes, so the explicit call at the end makes sure
     * the controller always receives the final state and host.
     */
    override fun showAdminSettingsLayout(
            inputLogin: String,
            tempConnectionString: String,
            useTempConnectionStringIsChecked: Boolean) {
        tempConnectionStringLayout.visibility = View.VISIBLE
        changeUserLayout.visibility = View.VISIBLE
        newUserEdit.setText(inputLogin)
        tempConnectionStringEdit.setText(tempConnectionString)
        useTempConnectionString.isChecked = useTempConnectionStringIsChecked
        val host = tempConnectionStringEdit.text
            .takeIf { it.isNotEmpty() }
            ?.let { tempConnectionStringEdit.text.toString() }
        controller.onCheckedChangeUseTempConnectionString(
            useTempConnectionStringIsChecked,
            host)
    }

    // Adds a clickable settings row with an icon and a title; assign receives the created row
    private fun LinearLayout.addItem(
        textRes: Int,
        icon: IIcon,
        isMargin: Boolean,
        assign: ((FrameLayout) -> Unit)?,
        onClickListener: () -> Unit
    ): View = frameLayout {
        assign?.invoke(this)
        layoutParams = LinearLayout.LayoutParams(matchParent, dip(60)).apply {
            // With isMargin true, rows are separated by a 12dp gap. With false, the row attaches
            // directly to the one above, as the delete row does under the export row.
            topMargin = if (isMargin) dip(12) else dip(0)
        }
        backgroundResource = R.drawable.bg_selectable_item
        horizontalPadding = dimen(R.dimen.padding_horizontal)
        ViewCompat.setElevation(this, dimen(R.dimen.card_elevation).toFloat())
        if (Build.VERSION.SDK_INT >= 21) {
            outlineProvider = ViewOutlineProvider.BACKGROUND
        }
        textView {
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            compoundDrawablePadding = dip(16)
            textResource = textRes
            applyLightFontFamily()
            // The icon is drawn at the start of the text at 20dp, tinted with the segmented button
            // colour, and placed 16dp from the title.
            setCompoundDrawablesWithIntrinsicBounds(
                IconicsDrawable(context, icon)
                    .color(IconicsColor.colorRes(R.color.segmented_radio_button))
                    .size(IconicsSize.dp(20)),
                null, null, null)
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        // The whole 60dp row is the click target, not only the text.
        onClick { onClickListener() }
    }
}
