/*
 * Extensions the settings and editor job tests use to reach the home content, open schedule
 * settings from the toolbar menu, go back through the toolbar's arrow and find group rows by their
 * title text.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.all
import ru.welvador.presentation.appPreferences
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.waitUntil

/** Helpers of the schedule settings and editor job tests: they drive the real MainActivity against the stand-in. */

val publicPreferences: Preferences get() = appPreferences("public")

val MainActivity.content: ViewGroup get() = findViewById(R.id.home_content)

/** Schedule settings, opened from the timetable's toolbar menu. */
fun MainActivity.openSettings() {
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.schedule_menu_item_settings, 0)
    // Also waits for the rows, since the settings screen shows before its groups load.
    waitUntil("schedule settings") { homeScreen is ScheduleSettingsController && groupRows().isNotEmpty() }
}

/** The toolbar's back arrow. */
fun MainActivity.navigateUp() = findViewById<Toolbar>(R.id.toolbar).all<android.widget.ImageButton>().first().performClick()

fun MainActivity.groupRows(): List<ScheduleGroupItemView> = content.all<ScheduleGroupItemView>()

/**
 * The trailing space makes "ИТ-201" match only that title, not longer names that start with it.
 */
fun MainActivity.groupRow(name: String): ScheduleGroupItemView = groupRows().first { it.titleText.text.startsWith("$name ") }

/**
 * The title up to " (", so a title such as "ИТ-201 (…)" gives "ИТ-201".
 */
val ScheduleGroupItemView.groupName: String get() = titleText.text.toString().substringBefore(" (")
