/*
 * Defines the settings screen's view and controller pair on top of BaseContract: View receives
 * display commands and Controller receives user actions. The controller covers switches, theme
 * choice, user change, pension documents, admin connection settings, and exporting or deleting
 * calendar events. View exposes the matching display calls, such as settingsLoaded,
 * showExportCalendarDialog and onCalendarActionCompleted. Failures are reported as message
 * resource ids, while completed calendar actions carry a plain string.
 */
package ru.welvador.presentation.screen.settings

import android.graphics.Bitmap
import ru.welvador.domain.model.Pension
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.screen.settings.viewmodel.CalendarAccount
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar
import ru.welvador.presentation.screen.settings.viewmodel.UserCalendar

interface SettingsContract : BaseContract {

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun showMessage(messageRes: Int)
        fun showLoading()
        fun hideLoading()
        /**
         * Passes all four settings flags in one call, so the view can set its switches together.
         */
        fun settingsLoaded(checkUpdates: Boolean, useNewSchedule: Boolean, isStudent: Boolean, calendarExported: Boolean)
        fun setImage(bitmap: Bitmap)
        fun documentsLoaded(pension: Pension)
        fun showSwitchThemeDialog()
        fun hideSwitchThemeDialog()
        fun hideExportCalendarDialog()
        fun hideDeleteCalendarDialog()
        fun showDeleteCalendarDialog(exportedCalendar: ExportedCalendar)
        fun showDeleteCalendarButton()
        fun hideDeleteCalendarButton()
        /**
         * Calendars arrive grouped by their owning account, and isAlreadyExported tells the dialog
         * whether an export record exists.
         */
        fun showExportCalendarDialog(calendars: Map<CalendarAccount, List<UserCalendar>>, isAlreadyExported: Boolean)
        fun showAdminSettingsLayout(inputLogin: String, tempConnectionString: String, useTempConnectionStringIsChecked: Boolean)
        fun onCalendarActionFailed(messageRes: Int)
        fun onCalendarActionCompleted(message: String)
    }

    interface Controller : BaseContract.Controller<View> {
        var currentPhotoPath: String
        val themes: List<SettingsController.Theme>

        fun onSignOutPressed()
        fun onUseNewScheduleChanged(isChecked: Boolean)
        fun onDefaultNightModeChanged(theme: Int)
        fun onClickChangeUser(login: String)
        fun onCheckUpdatesChanged(isChecked: Boolean)
        fun loadDocuments()
        fun sendDocument(pension: Pension)
        fun openDocuments()
        fun onNavigationPressed()
        /**
         * tempConnectionString is nullable, so callers may toggle the option without supplying a
         * string.
         */
        fun onCheckedChangeUseTempConnectionString(isChecked: Boolean, tempConnectionString: String?)

        fun onAboutPressed()
        fun exportEventsToCalendar(calendar: UserCalendar, account: CalendarAccount, deleteOldEvents: Boolean)
        fun onExportCalendarPressed()
        fun onDeleteCalendarPressed()
        /**
         * Takes calendar event ids as Long values to identify the events to remove.
         */
        fun deleteEventsFromCalendar(eventIds: List<Long>)
    }
}
