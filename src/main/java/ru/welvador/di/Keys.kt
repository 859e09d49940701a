/*
 * Holds the string tags that tell apart Kodein bindings of the same type. feedModule, for example,
 * resolves its Moshi under FEED and its FeedReader under CLOUD. Kodein matches a tag by its string
 * value, not by the constant's name. Two constants with equal values would therefore select the
 * same binding, so every value bound for a given type must stay unique.
 */
package ru.welvador.di

/**
 * Source tags that separate implementations of one interface, such as the CLOUD FeedReader.
 */
const val CLOUD = "cloud"
const val LOCAL = "local"
const val SNACKBAR = "snackbar"
const val UPDATES = "updates"
const val NOTIFICATIONS = "notifications"
const val LOGIN = "login"
const val LOGIN_URL = "login_url"
const val USER = "user"
const val SURVEYS = "surveys"
/**
 * Tags FEED's own Moshi, which carries the Article adapter, so it does not clash with other Moshi
 * bindings.
 */
const val FEED = "feed"
const val DOCUMENTS = "documents"
const val PUBLIC = "public"
const val PRIVATE = "private"
const val AUTH = "auth"
const val GROUP = "group"
const val FACULTY = "faculty"
const val DEPARTMENT = "department"
const val LECTURER = "lecturer"
const val STUDENT_EVENT = "student_event"
const val LECTURER_EVENT = "lecturer_event"
/**
 * FeedApi resolves its base URL under this tag.
 */
const val WELVADOR_MOBILE_URL = "welvador_mobile_url"
const val MAP = "map"

const val CLEAR_DATABASE = "clear_database"

/**
 * The tags from here to the end name use case bindings, matched against the same string when bound
 * and when retrieved.
 */
const val CHECK_UPDATES = "check_updates"
const val GET_UNREAD_NOTIFICATIONS_COUNT = "get_unread_notifications_count"

const val REGISTER_FCM_TOKEN = "register_fcm_token"
const val UNREGISTER_FCM_TOKEN = "unregister_fcm_token"
const val GET_USER_INFO = "get_user_info"
const val GET_NOTIFICATION_LIST = "get_notification_list"
const val SEND_NOTIFICATION = "send_notification"
const val MARK_AS_READ = "mark_as_read"
const val GET_FULL_SURVEY = "get_full_survey"
const val SAVE_SURVEY_ANSWERS = "save_survey_answers"
const val GET_SURVEY_LIST = "get_survey_list"
const val GET_MAP_CATEGORY_LIST = "get_map_category_list"
const val GET_PROJECT_SURVEY_LIST = "get_project_survey_list"
const val GET_KPI_SURVEY_LIST = "get_kpi_survey_list"

/**
 * Both feed use cases are bound with provider in feedModule.
 */
const val GET_ARTICLE_LIST = "get_article_list"
const val GET_ARTICLE_CONTENT_LINK = "get_article_content_link"

const val GET_FACULTY_LIST = "get_faculty_list"
const val CHECK_GROUP_IS_ACTIVE = "check_group_is_active"
const val GET_DEPARTMENT_LIST_BY_FACULTY = "get_department_list_by_faculty"
const val GET_GROUP_LIST_BY_FACULTY = "get_group_list_by_faculty"
const val GET_LECTURER_LIST_BY_DEPARTMENT = "get_lecturer_list_by_department"
const val GET_GROUP_LIST = "get_group_list"
const val GET_LECTURER_LIST = "get_lecturer_list"
const val GET_GROUP_DETAILS_BY_ID = "get_group_details_by_id"
const val GET_LECTURER_GROUP_LIST = "get_lecturer_group_list"
const val GET_LECTURER_DETAILS_BY_ID = "get_lecturer_details_by_id"

/**
 * In this group a constant's name and its string can differ. Only the string is matched, so
 * renaming a value changes which binding it finds.
 */
const val GET_STUDENT_EVENT_LIST = "get_student_schedule"
const val GET_LECTURER_EVENT_LIST = "get_lecturer_schedule"
const val SAVE_STUDENT_EVENT_LIST = "save_student_schedule"
const val SAVE_LECTURER_EVENT_LIST = "save_lecturer_schedule"
const val DELETE_STUDENT_EVENT_LIST = "delete_student_schedule"
const val DELETE_LECTURER_EVENT_LIST = "delete_lecturer_schedule"

const val UPDATE_SCHEDULE = "update_schedule"

const val GET_LECTURER_SESSION_EVENT_LIST = "get_lecturer_session_event_list"
const val SAVE_LECTURER_SESSION_EVENT_LIST = "save_lecturer_session_event_list"
const val GET_STUDENT_SESSION_EVENT_LIST = "get_student_session_event_list"
/**
 * The value differs in wording from the other session tags. Lookups must use this exact string.
 */
const val SAVE_STUDENT_SESSION_EVENT_LIST = "save_student_session_schedule"
const val UPDATE_SESSION = "update_session"
const val IS_EMPTY_STUDENT_EVENT_LIST = "is_empty_student_schedule"
const val IS_EMPTY_SESSION_EVENT_LIST = "is_empty_session_event_list"

const val GET_COUNTRIES = "get_countries"
const val GET_STUDENT_CONTRACTS = "get_student_contracts"

/**
 * Like every tag here, these must not repeat a value already in use for the same bound type.
 */
const val SAVE_PENSION = "save_pension"
const val GET_PENSION = "get_pension"
