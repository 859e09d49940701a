/*
 * Teaches Moshi to read and write StudentEvent JSON by hand. Moshi calls the factory for each
 * requested type, and the factory returns the adapter only for StudentEvent, built with Moshi's
 * own Group and Lecturer adapters. fromJson walks the object key by key and fills local variables
 * that start with defaults. It returns null unless an id, a group and both times are present, then
 * flattens group and lecturer fields into the StudentEvent. toJson writes only a subset of the
 * properties, under the same key names.
 */
package ru.welvador.data.studentevent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber
import ru.welvador.extensions.dateTimeToRightTime
import ru.welvador.extensions.timeStampToRightTime

class StudentEventJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<StudentEvent>? {
        // Returning null for any other type tells Moshi that this factory does not handle it, so
        // Moshi moves on to its other factories.
        val returnNull = type != StudentEvent::class.java
        if (returnNull) {
            return null
        }

        // The nested Group and Lecturer adapters come from the same Moshi instance, so any
        // adapters registered for those types apply here too.
        return StudentEventJsonAdapter(
                moshi.adapter(Group::class.java),
                moshi.adapter(Lecturer::class.java)
        )
    }

    class StudentEventJsonAdapter(
            private val groupJsonAdapter: JsonAdapter<Group>,
            private val lecturerJsonAdapter: JsonAdapter<Lecturer>) : JsonAdapter<StudentEvent>() {

        override fun fromJson(reader: JsonReader): StudentEvent? {
            // Each field starts with a default that stays in place when its key is absent: -1 for
            // numbers, an empty string for subject, type and dates, and null for the values that
            // can be checked later.
            var id: String? = null
            var subjectName: String = ""
            var group: Group? = null
            var lecturer: Lecturer? = null
            var room: String? = null
            var building: String? = null
            var eventDate: String? = null
            var startDate: String = ""
            var endDate: String = ""
            var weekNumber = -1
            var weekDay = -1
            var termNumber = -1
            var termPart = -1
            var eventType = ""
            var beginTime: String? = null
            var endTime: String? = null
            var pairNumber = -1
            var subGroupNumber = -1

            reader.beginObject()

            while (reader.hasNext()) {
                when (reader.nextName()) {
                    ID -> id = reader.nextString()
                    SUBJECT_NAME -> subjectName = reader.nextString()
                    // The whole group object is read as a plain JSON value and then converted, so
                    // the reader has moved past it whatever the group adapter does with the
                    // contents.
                    GROUP -> group = groupJsonAdapter.fromJsonValue(reader.readJsonValue())
                    // The instructor may be an object or JSON null; nextNull consumes the null,
                    // and it throws if the token is of any other kind, such as a string.
                    LECTURER -> lecturer = if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        lecturerJsonAdapter.fromJsonValue(reader.readJsonValue())
                    } else {
                        reader.nextNull<Lecturer>()
                    }
                    // Event date, room and building accept either a string or null, checked with
                    // peek before reading.
                    EVENT_DATE -> eventDate = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull<String>()
                    START_DATE -> startDate = reader.nextString()
                    END_DATE -> endDate = reader.nextString()
                    WEEK_NUMBER -> weekNumber = reader.nextInt()
                    WEEK_DAY -> weekDay = reader.nextInt()
                    TERM_NUMBER -> termNumber = reader.nextInt()
                    TERM_PART -> termPart = reader.nextInt()
                    EVENT_TYPE -> eventType = reader.nextString()
                    TIME_START -> beginTime = reader.nextString()
                    TIME_END -> endTime = reader.nextString()
                    PAIR_NUMBER -> pairNumber = reader.nextInt()
                    SUB_GROUP_NUMBER -> subGroupNumber = reader.nextInt()
                    ROOM -> room = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull<String>()
                    BUILDING -> building = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull<String>()
                    else -> {
                        // Unknown keys are skipped along with their whole value, so extra fields
                        // in the payload do not break parsing.
                        reader.skipValue()
                    }
                }
            }

            reader.endObject()

            // These four values have no usable default, so an event missing any of them becomes
            // null instead of an exception, and callers must handle a null result.
            if (id == null || group == null || beginTime == null || endTime == null) {
                return null
            }

            // Group and lecturer are flattened to ids and names, and a missing lecturer leaves
            // them all as empty strings. Date and time strings pass through the
            // dateTimeToRightTime and timeStampToRightTime extensions, and a null room or building
            // is stored as "-".
            return StudentEvent(
                    id,
                    group.id,
                    subjectName,
                    lecturer?.id ?: "",
                    eventDate?.dateTimeToRightTime(),
                    beginTime.timeStampToRightTime(),
                    endTime.timeStampToRightTime(),
                    startDate.dateTimeToRightTime(),
                    endDate.dateTimeToRightTime(),
                    WeekNumber.valueOfFromValue(weekNumber),
                    weekDay,
                    termNumber,
                    TermPart.valueOfFromValue(termPart),
                    room ?: "-",
                    building ?: "-",
                    pairNumber,
                    subGroupNumber,
                    eventType,
                    lecturer?.firstName ?: "",
                    lecturer?.middleName ?: "",
                    lecturer?.lastName ?: ""
            )
        }

        override fun toJson(writer: JsonWriter, value: StudentEvent?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // Writes only id, subject, times, week and term fields, room, building, pair, subgroup
            // and event type; group, lecturer and all dates are left out of the output.
            with(writer) {
                beginObject()
                name(ID).value(value.id)
                name(SUBJECT_NAME).value(value.subjectName)
                name(TIME_START).value(value.timeStart)
                name(TIME_END).value(value.timeEnd)
                name(WEEK_NUMBER).value(value.weekNumber.value)
                name(WEEK_DAY).value(value.weekDay)
                name(TERM_NUMBER).value(value.termNumber)
                name(TERM_PART).value(value.termPart.value)
                name(ROOM).value(value.room)
                name(BUILDING).value(value.building)
                name(PAIR_NUMBER).value(value.pairNumber)
                name(SUB_GROUP_NUMBER).value(value.subGroupNumber)
                name(EVENT_TYPE).value(value.eventType)
                endObject()
            }
        }

        /**
         * JSON key names used for both reading and writing; the time keys are BeginTime and
         * EndTime even though the properties are timeStart and timeEnd.
         */
        companion object {
            private const val ID = "Id"
            private const val SUBJECT_NAME = "Subject"
            private const val GROUP = "Group"
            private const val LECTURER = "Instructor"
            private const val EVENT_DATE = "EventDate"
            private const val START_DATE = "StartDate"
            private const val END_DATE = "EndDate"
            private const val WEEK_NUMBER = "WeekNumber"
            private const val WEEK_DAY = "WeekDay"
            private const val TERM_NUMBER = "TermNumber"
            private const val TERM_PART = "TermPart"
            private const val EVENT_TYPE = "EventType"
            private const val TIME_START = "BeginTime"
            private const val TIME_END = "EndTime"
            private const val PAIR_NUMBER = "PairNumber"
            private const val SUB_GROUP_NUMBER = "SubGroupNumber"
            private const val ROOM = "Room"
            private const val BUILDING = "Building"
        }
    }
}
