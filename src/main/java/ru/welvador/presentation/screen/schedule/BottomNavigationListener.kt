/*
 * Handles taps on the schedule screen's bottom navigation bar by matching the menu item id and
 * calling into ScheduleView. Calendar opens the calendar, the week toggle flips the controller's
 * day-view flag and redraws, and today jumps to ScheduleView.today. Only these three ids return
 * true; any other id returns false.
 */
package ru.welvador.presentation.screen.schedule

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.jetbrains.anko.design._BottomNavigationView
import ru.welvador.R

private class BottomNavigationListener(private val bottomNavigationView: _BottomNavigationView, private val scheduleView: ScheduleView) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        menuItem.isCheckable = false

        return when (menuItem.itemId) {
            R.id.schedule_bottom_menu_item_calendar -> {
                scheduleView.showCalendar(bottomNavigationView.context)
                true
            }
            R.id.schedule_bottom_menu_item_week_toggle -> {
                scheduleView.controller.dayViewVisible = !scheduleView.controller.dayViewVisible
                scheduleView.showScheduleScreen()
                // The flag was flipped above, so this reads the new mode: the first menu item
                // shows off while the day view is visible and on otherwise.
                bottomNavigationView.menu.getItem(0).icon = if (scheduleView.controller.dayViewVisible) scheduleView.off else scheduleView.on
                true
            }

            R.id.schedule_bottom_menu_item_today -> {
                scheduleView.setDate(scheduleView.today)

                true
            }

            else -> false
        }
    }
}
