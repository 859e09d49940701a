// Stands in for WeekViewEvent of the WeekView library (com.alamkanak.weekview) in the form the app uses (generic
// over the data it carries, built by a Builder, with a Style): the served com.github.alamkanak:android-week-view
// 1.2.6 has another API on the old support library. Written from the app's caller (ScheduleView).
package com.alamkanak.weekview

import java.util.Calendar

/** One event shown by WeekView from startTime to endTime (same day), carrying data back to a click. */
class WeekViewEvent<T> private constructor(
    val id: Long,
    val title: String,
    val startTime: Calendar,
    val endTime: Calendar,
    val location: String,
    val style: Style?,
    val data: T
) {

    /** Colours of an event as colour resources; 0 means WeekView's default colour. */
    class Style private constructor(val textColorResource: Int, val backgroundColorResource: Int) {
        class Builder {
            private var textColorResource = 0
            private var backgroundColorResource = 0

            fun setTextColorResource(resource: Int): Builder = apply { textColorResource = resource }

            fun setBackgroundColorResource(resource: Int): Builder = apply { backgroundColorResource = resource }

            fun build(): Style = Style(textColorResource, backgroundColorResource)
        }
    }

    class Builder<T>(private val data: T) {
        private var id = 0L
        private var title = ""
        private var startTime: Calendar? = null
        private var endTime: Calendar? = null
        private var location = ""
        private var style: Style? = null

        fun setId(id: Long): Builder<T> = apply { this.id = id }

        fun setTitle(title: String): Builder<T> = apply { this.title = title }

        fun setStartTime(startTime: Calendar): Builder<T> = apply { this.startTime = startTime }

        fun setEndTime(endTime: Calendar): Builder<T> = apply { this.endTime = endTime }

        fun setLocation(location: String): Builder<T> = apply { this.location = location }

        fun setStyle(style: Style): Builder<T> = apply { this.style = style }

        fun build(): WeekViewEvent<T> = WeekViewEvent(
            id, title,
            checkNotNull(startTime) { "WeekViewEvent needs a start time" },
            checkNotNull(endTime) { "WeekViewEvent needs an end time" },
            location, style, data
        )
    }
}
