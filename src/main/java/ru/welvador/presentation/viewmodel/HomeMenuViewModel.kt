/*
 * Builds a fixed, ordered list of nine home drawer entries, each pairing a drawer view id, a title
 * string resource and a FontAwesome icon with lambdas that take the preferences and return either
 * a string key or a Boolean. Most entries return constant keys and true, while the session and
 * survey entries read preferences, so their results depend on the stored values at the moment a
 * caller invokes the lambdas.
 */
package ru.welvador.presentation.viewmodel

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import ru.welvador.R

/**
 * Has no constructor parameters or other state, so every instance builds the same nine entries.
 */
class HomeMenuViewModel {

    /**
     * For the session entry, the fifth lambda defaults its flag to true, so with the key missing
     * it yields false, and it yields true only once the flag is stored as false. For the survey
     * entry, the first and third lambdas return "survey_types" when "is_student_key" is true or
     * missing, and "survey_list" when it is stored as false.
     */
    val items = listOf(
        HomeMenuItemViewModel(
            { "schedule" },
            R.id.home_drawer_schedule,
            { "schedule" },
            { true },
            { true },
            R.string.home_drawer_schedule,
            FontAwesome.Icon.faw_calendar_alt1
        ),
        HomeMenuItemViewModel(
            { "session" },
            R.id.home_drawer_session,
            { "session" },
            { true },
            // Shown only when there are session events
            { preferences -> !preferences.getBoolean("session_event_list_is_empty", true) },
            R.string.home_drawer_session,
            FontAwesome.Icon.faw_graduation_cap
        ),
        HomeMenuItemViewModel(
            { preferences -> if (preferences.getBoolean("is_student_key", true)) "survey_types" else "survey_list" },
            R.id.home_drawer_survey,
            { preferences -> if (preferences.getBoolean("is_student_key", true)) "survey_types" else "survey_list" },
            { true },
            { true },
            R.string.home_drawer_survey,
            FontAwesome.Icon.faw_clipboard_check
        ),
        HomeMenuItemViewModel(
            { "map" },
            R.id.home_drawer_map,
            { "map" },
            { true },
            { true },
            R.string.home_drawer_map,
            FontAwesome.Icon.faw_map_marker_alt
        ),
        HomeMenuItemViewModel(
            { "feed" },
            R.id.home_drawer_feed,
            { "feed" },
            { true },
            { true },
            R.string.home_drawer_feed,
            FontAwesome.Icon.faw_newspaper1
        ),
        HomeMenuItemViewModel(
            { "user" },
            R.id.home_drawer_user,
            { "user" },
            { true },
            { true },
            R.string.home_drawer_user,
            FontAwesome.Icon.faw_user1
        ),
        HomeMenuItemViewModel(
            { "notification_list" },
            R.id.home_drawer_notification,
            { "notification_list" },
            { true },
            { true },
            R.string.home_drawer_notification,
            FontAwesome.Icon.faw_bell1
        ),
        HomeMenuItemViewModel(
            { "settings" },
            R.id.home_drawer_settings,
            { "settings" },
            { true },
            { true },
            R.string.home_drawer_settings,
            FontAwesome.Icon.faw_cog
        ),
        HomeMenuItemViewModel(
            { "about" },
            R.id.home_drawer_about,
            { "about" },
            { true },
            { true },
            R.string.home_drawer_about,
            FontAwesome.Icon.faw_info_circle
        )
    )
}
