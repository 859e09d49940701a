/*
 * Shared string keys and integer codes used across the app, plus the numeric codes for subgroup,
 * week and term part. Code that matches a key goes by its string value, not its constant name.
 * Renaming a constant is harmless, but changing its string stops it matching anything written
 * under the old string. App.onCreate reads DEFAULT_NIGHT_MODE.
 */
package ru.welvador

const val USE_NEW_SCHEDULE_SETTINGS_KEY = "use_new_schedule"

const val CHECK_UPDATES_SETTINGS_KEY = "do_not_show_again_update_dialog"

const val SUBGROUP_KEY = "subgroup"
const val STUDENT_EVENT_LIST_KEY = "student_event_list"
const val STUDENT_SESSION_EVENT_LIST_KEY = "student_session_event_list"
const val LECTURER_EVENT_LIST_KEY = "lecturer_event_list"
const val LECTURER_SESSION_EVENT_LIST_KEY = "lecturer_session_event_list"
const val CURRENT_SCHEDULE_TYPE_KEY = "schedule_type"
const val TERM_PART_KEY = "term_part"
const val TERM_NUMBER_KEY = "term_number"
const val GROUPS_NEED_TO_UPDATED_KEY = "groups_need_to_updated"
const val NEED_TO_SELECT_SCHEDULE = "need_to_select_schedule"
const val SESSION_EVENT_LIST_IS_EMPTY_KEY = "session_event_list_is_empty"
const val SELECTED_SUBGROUP_KEY = "current_subgroup"
const val IS_STUDENT_KEY = "is_student_key"
const val NEXT_CHECK_UPDATE_DATE = "next_check_update_date"

/**
 * Subgroup codes: 0 stands for both subgroups, and 1 or 2 for one of them. Comparisons with these
 * depend on the exact numbers.
 */
const val SUBGROUP_BOTH = 0
const val SUBGROUP_ONE = 1
const val SUBGROUP_TWO = 2

const val FACULTY_KEY = "faculty"
const val DEPARTMENT_KEY = "department"
const val PENSION_KEY = "pension_key"
const val GROUP_KEY = "group"
const val STUDENT_KEY = "student"
const val GROUP_ID_KEY = "group_id"
const val LECTURER_KEY = "lecturer"
const val INSTRUCTOR_KEY = "instructor"
const val LECTURER_ID_KEY = "lecturer_id"

const val SURVEY_KEY = "survey_key"
const val SURVEY_TYPE_KEY = "survey_type_key"
const val PAGE_KEY = "page_key"
const val ARTICLE_LIST_KEY = "article_list_key"
const val ARTICLE_POSITION_KEY = "article_position_key"

const val TEMP_CONNECTION_STRING = "temp_connection_string"
const val USE_TEMP_CONNECTION_STRING = "use_temp_connection_string"
const val WELVADOR_CONNECTION_STRING = "welvador_connection_string"
const val CONST_WELVADOR_CONNECTION_STRING = "const_welvador_connection_string"
const val LOGIN_CONNECTION_STRING = "login_connection_string"

/**
 * Keys for the account session: user id, token, token expiry time, credentials and cookie name.
 * ApiClient.setAuthToken joins a cookie name and value as name=value, so a cookie name stored here
 * and its token would produce, for example, "name=value".
 */
const val WELVADOR_USER_ID = "welvador_user_id"
const val WELVADOR_TOKEN_KEY = "welvador_token_key"
const val WELVADOR_TOKEN_EXPIRE_TIME = "welvador_token_expire_time"
const val WELVADOR_USERNAME = "welvador_username"
const val WELVADOR_PASSWORD = "welvador_password"
const val WELVADOR_COOKIE_NAME = "welvador_cookie_name"

const val LOGIN_KEY = "login"
const val PASSWORD_KEY = "password"

const val FIRST_NAME_KEY = "first_name"
const val MIDDLE_NAME_KEY = "middle_name"
const val LAST_NAME_KEY = "last_name"
const val EMAIL_KEY = "email_key"

const val CONTENT_LINK_KEY = "content_link_key"

const val INTENT_DATA_KEY = "intent_data"
const val INTENT_ACTION_KEY = "intent_action"
const val INTENT_EXTRAS_KEY = "intent_extras"
const val DARK_MODE_KEY = "dark_mode_key"
const val LANGUAGE_KEY = "language_key"
/**
 * Holds an AppCompatDelegate night-mode constant. App.onCreate reads it as an Int and falls back
 * to MODE_NIGHT_NO when nothing is stored.
 */
const val DEFAULT_NIGHT_MODE = "default_night_mode"

const val UNREAD_NOTIFICATIONS_COUNT = "unread_notifications_count"

const val IS_ADMIN_KEY = "is_admin"
const val SAVE_RESULT = "is_save_result"
const val IS_MAYBE_MORE = "is_maybe_more"

const val EXPORTED_CALENDAR = "exported_calendar"

const val IS_MODIFIED_KEY = "is_modified"

/**
 * Week codes use the same scheme as subgroups: 0 means both weeks, 1 the first and 2 the second.
 */
const val WEEK_NUMBER_BOTH = 0
const val WEEK_NUMBER_FIRST = 1
const val WEEK_NUMBER_SECOND = 2

const val CLOUD_KEY = "cloud"
const val LOCAL_KEY = "local"

const val UPDATES_DATA = "updates_data"

const val GROUP_NOTIFICATION_KEY = "group_notification_key"
const val NOTIFICATION_KEY = "notification_key"

const val SURVEY_ANSWERS_KEY = "survey_answers_key"

const val IS_GUIDE_IN_EDITOR_COMPLETED_KEY = "is_guide_in_editor_completed"

const val PUSH_TOKEN_KEY = "push_token_key"
const val PUSH_TOKEN_KEY_IS_REGISTERED = "push_token_key_is_registered"
const val PUSH_TOKEN_RECEIVED_KEY = "push_token_received"


const val LECTURERS_NEED_TO_UPDATED_KEY = "lecturers_need_to_updated"

/**
 * Intent action names; a sender and a filter match only on the exact same string.
 */
const val OPEN_NOTIFICATION_ACTION = "ru.sususuonlinesu.OPEN_NOTIFICATION"
const val OPEN_SCHEDULE_ACTION = "ru.sususuonlinesu.OPEN_SCHEDULE"

/**
 * Term part codes start at 1, unlike the subgroup and week codes, so a value of 0 matches neither
 * part.
 */
const val TERM_PART_BEFORE = 1
const val TERM_PART_AFTER = 2
