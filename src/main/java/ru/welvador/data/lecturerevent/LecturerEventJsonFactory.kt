/*
 * Supplies Moshi with a hand-written JSON adapter for LecturerEvent. The factory builds that
 * adapter from the Moshi adapters for Group and Lecturer, which parse the nested objects. fromJson
 * reads the fields into local variables and then either builds the event or returns null when a
 * required field is missing. When it builds the event, it converts the time strings with the
 * extension functions and fills any gaps with defaults. toJson writes a flat subset of the fields
 * back under the same key names.
 */
package ru.welvador.data.lecturerevent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber
import ru.welvador.extensions.dateTimeToRightTime
import ru.welvador.extensions.timeStampToRightTime

class LecturerEventJsonFactory : JsonAdapter.Factory {
    /**
     * Returns null for any other type so that Moshi tries its other factories. The match is on the
     * exact class, and annotations are ignored.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return when (type) {
            LecturerEvent::class.java -> LecturerEventJsonAdapter(
                moshi.adapter(Group::class.java),
                moshi.adapter(Lecturer::class.java)
            )
            else -> null
        }
    }

    /**
     * Преобразует LecturerEvent из JSON и в JSON.
     */
    class LecturerEventJsonAdapter(
        private val groupJsonAdapter: JsonAdapter<Group>,
        private val lecturerJsonAdapter: JsonAdapter<Lecturer>
    ) : JsonAdapter<LecturerEvent>() {
        /**
         * These are the JSON key names shared by fromJson and toJson. The lecturer arrives under
         * "Instructor", the times under "BeginTime" and "EndTime", and the subject under
         * "Subject".
         */
        companion object {
            private const val ID = "Id"
            private const val GROUP = "Group"
            private const val LECTURER = "Instructor"
            private const val EVENT_DATE = "EventDate"
            private const val TIME_START = "BeginTime"
            private const val TIME_END = "EndTime"
            private const val START_DATE = "StartDate"
            private const val END_DATE = "EndDate"
            private const val WEEK_NUMBER = "WeekNumber"
            private const val WEEK_DAY = "WeekDay"
            private const val TERM_NUMBER = "TermNumber"
            private const val TERM_PART = "TermPart"
            private const val ROOM = "Room"
            private const val BUILDING = "Building"
            private const val PAIR_NUMBER = "PairNumber"
            private const val SUB_GROUP_NUMBER = "SubGroupNumber"
            private const val EVENT_TYPE = "EventType"
            private const val SUBJECT_NAME = "Subject"
        }

        /**
         * Locals start as null, "" or -1 so that absent keys keep a default. Only id, Group,
         * Instructor, BeginTime and EndTime are required.
         */
        override fun fromJson(reader: JsonReader): LecturerEvent? {
            var id: String? = null
            var group: Group? = null
            var lecturer: Lecturer? = null
            var subjectName = ""
            var eventDate: String? = null
            var timeStart: String? = null
            var timeEnd: String? = null
            var startDate = ""
            var endDate = ""
            var weekNumber = -1
            var weekDay = -1
            var termNumber = -1
            var termPart = -1
            var room: String? = null
            var building: String? = null
            var pairNumber = -1
            var subGroupNumber = -1
            var eventType = ""

            reader.apply {
                beginObject()
                while (hasNext()) {
                    // Keys may come in any order, and unknown keys are consumed with skipValue, so
                    // extra fields do not break parsing.
                    val name = nextName()
                    when (name) {
                        ID -> id = nextString()
                        // The nested object is first read into a plain value tree with
                        // readJsonValue and then converted by the Group adapter. Below, only its
                        // id and name are used.
                        GROUP -> group = groupJsonAdapter.fromJsonValue(readJsonValue())
                        LECTURER -> lecturer = lecturerJsonAdapter.fromJsonValue(readJsonValue())
                        // EventDate, Room and Building may be JSON null. peek chooses nextString
                        // for a string and nextNull for anything else, and nextNull throws if the
                        // token is not null, for example a number.
                        EVENT_DATE -> eventDate =
                            if (peek() === JsonReader.Token.STRING) nextString() else nextNull<String>()
                        TIME_START -> timeStart = nextString()
                        TIME_END -> timeEnd = nextString()
                        START_DATE -> startDate = nextString()
                        END_DATE -> endDate = nextString()
                        WEEK_NUMBER -> weekNumber = nextInt()
                        WEEK_DAY -> weekDay = nextInt()
                        TERM_NUMBER -> termNumber = nextInt()
                        TERM_PART -> termPart = nextInt()
                        ROOM -> room =
                            if (peek() === JsonReader.Token.STRING) nextString() else nextNull<String>()
                        BUILDING -> building =
                            if (peek() === JsonReader.Token.STRING) nextString() else nextNull<String>()
                        PAIR_NUMBER -> pairNumber = nextInt()
                        SUB_GROUP_NUMBER -> subGroupNumber = nextInt()
                        EVENT_TYPE -> eventType = nextString()
                        SUBJECT_NAME -> subjectName = nextString()
                        else -> skipValue()
                    }
                }
                // After endObject the reader sits past this event, so an enclosing array reader
                // can go on to the next one.
                endObject()
            }

            // If any of these five fields is missing, the adapter returns null instead of
            // throwing, so a list read through it can contain null entries.
            return if (id != null
                && group != null
                && lecturer != null
                && timeStart != null
                && timeEnd != null
            ) {
                // groupId and groupNames both come from the single Group object, so groupNames
                // holds exactly one name here. weekNumber and termPart go through valueOfFromValue
                // even when they are still -1 from a missing key. A null Room or Building becomes
                // "-".
                LecturerEvent(
                    id = id!!,
                    groupId = group!!.id,
                    subjectName = subjectName,
                    lecturerId = lecturer!!.id,
                    eventDate = eventDate?.dateTimeToRightTime(),
                    timeStart = timeStart!!.timeStampToRightTime(),
                    timeEnd = timeEnd!!.timeStampToRightTime(),
                    startDate = startDate.dateTimeToRightTime(),
                    endDate = endDate.dateTimeToRightTime(),
                    weekNumber = WeekNumber.valueOfFromValue(weekNumber),
                    weekDay = weekDay,
                    termNumber = termNumber,
                    termPart = TermPart.valueOfFromValue(termPart),
                    room = room ?: "-",
                    building = building ?: "-",
                    pairNumber = pairNumber,
                    subGroupNumber = subGroupNumber,
                    eventType = eventType,
                    groupNames = listOf(group!!.name)
                )
            } else {
                null
            }
        }

        /**
         * A null event is written as JSON null. Group, Instructor, EventDate, StartDate, EndDate
         * and the group names are not written.
         */
        override fun toJson(writer: JsonWriter, value: LecturerEvent?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.apply {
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
    }
}
