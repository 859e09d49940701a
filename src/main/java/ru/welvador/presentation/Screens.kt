/*
 * Holds the string keys that name screens. MainActivity uses SPLASH both as the key passed to the
 * controller registry and as the root transaction's tag. Changing a value therefore changes both
 * the lookup key and the stored tag.
 */
package ru.welvador.presentation

const val SPLASH = "splash"
const val HOME = "home"

const val LOGIN = "login"

const val ADD_STUDENT_SCHEDULE = "add_student_schedule"
const val ADD_LECTURER_SCHEDULE = "add_lecturer_schedule"
const val SCHEDULE_EDITOR = "schedule_editor"
const val SCHEDULE_SETTINGS = "schedule_settings"

const val SURVEY_TYPES = "survey_types"

const val ARTICLE = "article"
const val ADD_NOTIFICATION = "add_notification"

const val USER = "user"

const val SETTINGS = "settings"
const val ABOUT = "about"

const val FEED = "feed"
const val SCHEDULE = "schedule"
const val MAP = "map"
const val SESSION = "session"
const val SURVEY = "survey"
const val NOTIFICATION_LIST = "notification_list"
const val SURVEY_LIST = "survey_list"
