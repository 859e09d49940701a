/*
 * Shows a two-step calendar export dialog. The first dialog lists calendars grouped by account and
 * records which one the user tapped. When isAlreadyExported is true, Next opens a second dialog
 * whose checkbox decides the Boolean passed to onPositive; otherwise onPositive gets false
 * straight away. show() must be called before any other method because it sets the lateinit
 * controller both dialogs read. Each dialog dismisses any open one before building its own.
 */
package ru.welvador.presentation.screen.settings.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.bluelinelabs.conductor.Controller

import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.screen.settings.viewmodel.CalendarAccount
import ru.welvador.presentation.screen.settings.viewmodel.UserCalendar

class ExportCalendarDialog {
	/**
	 * Set only in show(); the activity for each AlertDialog is taken from it, so reading it before
	 * show() throws.
	 */
	private lateinit var controller: Controller
	/**
	 * Read when Next is clicked, not when the dialog was built.
	 */
	internal var isAlreadyExported = false
	private var selectCalendarDialog: DialogInterface? = null
	private var settingsExportDialog: DialogInterface? = null

	/**
	 * Both callbacks may never run if the controller has no activity, because the dialog is then
	 * not shown.
	 */
	fun show(
		controller: Controller,
		accounts: Map<CalendarAccount, List<UserCalendar>>,
		isAlreadyExported: Boolean,
		onPositive: ((UserCalendar, CalendarAccount, Boolean) -> Unit),
		onNegative: () -> Unit
	) {
		this.isAlreadyExported = isAlreadyExported
		this.controller = controller
		showSelectCalendarDialog(accounts, onPositive, onNegative)
	}

	/**
	 * Closes whichever dialogs are open and clears the references; safe to call when none is
	 * showing.
	 */
	fun dismiss() {
		selectCalendarDialog?.dismiss()
		selectCalendarDialog = null
		settingsExportDialog?.dismiss()
		settingsExportDialog = null
	}

	private fun showSelectCalendarDialog(
		accounts: Map<CalendarAccount, List<UserCalendar>>,
		onPositive: ((UserCalendar, CalendarAccount, Boolean) -> Unit),
		onNegative: () -> Unit
	) {
		// Prevents two export dialogs from stacking if show() is called again.
		dismiss()
		val activity = controller.activity ?: return
		val builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
		builder.setTitle(R.string.settings_export_title)
		// Hold the last tapped radio button's calendar and account; both stay null until the user
		// picks one.
		var userCalendar: UserCalendar? = null
		var userAccount: CalendarAccount? = null
		builder.setView(builder.context.scrollView {
			verticalLayout {
				layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
				verticalPadding = dimen(R.dimen.padding_vertical)
				horizontalPadding = dimen(R.dimen.padding_horizontal)
				textView {
					textSizeDimen = R.dimen.text_large
					textColorResource = R.color.onSecondary
					// With no accounts only this message is visible, the radio group is hidden and
					// the Next button is not added.
					visibility = if (accounts.isEmpty()) View.VISIBLE else View.GONE
					textResource = R.string.settings_export_calendar_not_found
					applyLightFontFamily()
				}.lparams(matchParent, wrapContent) {
					topMargin = dip(5)
				}
				radioGroup {
					visibility = if (accounts.isEmpty()) View.GONE else View.VISIBLE
					accounts.forEach { (account, calendars) ->
						textView {
							textSizeDimen = R.dimen.text_large
							textColorResource = R.color.onSecondary
							// Non-clickable header per account, e.g. an account "me" of type
							// "local" shows "me (local)".
							text = "${account.accountName} (${account.accountType})"
							applyLightFontFamily()
						}.lparams(matchParent, wrapContent) {
							topMargin = dip(5)
						}
						calendars.forEach {
							radioButton {
								textSizeDimen = R.dimen.text_normal
								textColor = it.color
								text = it.displayName
								applyLightFontFamily()
								// The click listener, not the group's checked state, drives the
								// result, pairing the calendar with its owning account.
								setOnClickListener { _ ->
									userCalendar = it
									userAccount = account
								}
							}.lparams(matchParent, wrapContent) {
								topMargin = dip(5)
							}
						}
					}
				}.lparams(matchParent, wrapContent) {
					topMargin = dip(5)
				}
			}
		})
		if (accounts.isNotEmpty()) {
			// If nothing was tapped both values are null and no callback runs, though the dialog
			// still closes.
			builder.setPositiveButton(R.string.schedule_editor_guide_next) { _, _ ->
				userCalendar?.let { calendar ->
					userAccount?.let { account ->
						if (isAlreadyExported) {
							showSettingsExportDialog(calendar, account, onPositive, onNegative)
						} else {
							onPositive(calendar, account, false)
						}
					}
				}
			}
		}
		// Cancel always reports onNegative, even when the list is empty.
		builder.setNegativeButton(R.string.ask_question_cancel) { _, _ -> onNegative() }
		selectCalendarDialog = builder.show()
	}

	internal fun showSettingsExportDialog(
		calendar: UserCalendar,
		account: CalendarAccount,
		onPositive: ((UserCalendar, CalendarAccount, Boolean) -> Unit),
		onNegative: () -> Unit
	) {
		// Clears the selection dialog references before the settings dialog replaces it.
		dismiss()
		var deleteOldEvents: CheckBox? = null
		val activity = controller.activity ?: return
		val builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
		builder.setTitle(R.string.settings_export_settings_title)
		builder.setView(builder.context.scrollView {
			verticalLayout {
				layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
				verticalPadding = dimen(R.dimen.padding_vertical)
				horizontalPadding = dimen(R.dimen.padding_horizontal)
				// Kept in a variable so the OK handler can read its state after the view is built;
				// checked by default.
				deleteOldEvents = checkBox {
					textSizeDimen = R.dimen.text_large
					textColorResource = R.color.onSecondary
					textResource = R.string.settings_export_delete_exported_events
					isChecked = true
					applyLightFontFamily()
				}.lparams(matchParent, wrapContent) {
					topMargin = dip(15)
				}
			}
		})
		// Passes the checkbox state, falling back to false only if the view was never assigned.
		builder.setPositiveButton(android.R.string.ok) { _, _ -> onPositive(calendar, account, deleteOldEvents?.isChecked ?: false) }
		builder.setNegativeButton(R.string.cancel) { _, _ -> onNegative() }
		selectCalendarDialog = builder.show()
	}
}
