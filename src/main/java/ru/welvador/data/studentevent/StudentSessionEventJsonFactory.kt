/*
 * Adds a hand-written Moshi adapter for StudentSessionEvent. The factory answers only for that
 * exact class and builds the adapter around Moshi's own Group and Lecturer adapters. fromJson
 * walks one JSON object key by key, accepts null for the lecturer, date, room and building, and
 * returns null instead of an event when a required key is missing. toJson writes only part of the
 * fields under the same key names.
 */
package ru.welvador.data.studentevent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.extensions.dateTimeToRightTime
import ru.welvador.extensions.timeStampToRightTime

class StudentSessionEventJsonFactory : JsonAdapter.Factory {
    /**
     * Matching is by class equality, and annotations are ignored. Any other type gets null, which
     * makes Moshi ask its next factory.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return when (type) {
            StudentSessionEvent::class.java -> StudentSessionEventJsonAdapter(
                groupJsonAdapter = moshi.adapter(Group::class.java),
                lecturerJsonAdapter = moshi.adapter(Lecturer::class.java)
            )
            else -> null
        }
    }

    class StudentSessionEventJsonAdapter(
        private val groupJsonAdapter: JsonAdapter<Group>,
        private val lecturerJsonAdapter: JsonAdapter<Lecturer>
    ) : JsonAdapter<StudentSessionEvent>() {
        /**
         * Key names of the JSON payload, shared by reading and writing.
         */
        companion object {
            private const val ID = "Id"
            private const val SUBJECT_NAME = "Subject"
            private const val LECTURER = "Instructor"
            private const val EVENT_DATE = "BeginDate"
            private const val TIME_START = "BeginTime"
            private const val TIME_END = "EndTime"
            private const val TERM_NUMBER = "TermNumber"
            private const val ROOM = "Room"
            private const val BUILDING = "Building"
            private const val EVENT_TYPE = "EventType"
            private const val GROUP = "Group"
        }

        /**
         * The nullable locals start as null so missing keys can be detected after the loop.
         * Without their keys, termNumber stays -1 and subjectName and eventType stay empty.
         */
        override fun fromJson(reader: JsonReader): StudentSessionEvent? {
            var id: String? = null
            var eventDate: String? = null
            var timeStart: String? = null
            var timeEnd: String? = null
            var group: Group? = null
            var room: String? = null
            var building: String? = null
            var lecturer: Lecturer? = null
            var termNumber: Int = -1
            var subjectName = ""
            var eventType = ""
            reader.beginObject()
            while (reader.hasNext()) {
                // Unknown keys are skipped, so extra server fields do not break parsing. A key
                // that appears twice keeps its last value.
                when (reader.nextName()) {
                    LECTURER -> {
                        // readJsonValue turns the lecturer object into a map that the Lecturer
                        // adapter converts. Any token other than an object or null makes nextNull
                        // throw JsonDataException.
                        lecturer = if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                            lecturerJsonAdapter.fromJsonValue(reader.readJsonValue())
                        } else {
                            reader.nextNull<Lecturer>()
                        }
                    }
                    SUBJECT_NAME -> subjectName = reader.nextString()
                    // nextInt and the unguarded nextString calls throw if their value is JSON
                    // null. Only the keys read through a peek check may be null.
                    TERM_NUMBER -> termNumber = reader.nextInt()
                    EVENT_DATE -> {
                        // A null BeginDate leaves eventDate null, so the whole event is rejected
                        // at the end.
                        eventDate = if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                    }
                    ID -> id = reader.nextString()
                    TIME_START -> timeStart = reader.nextString()
                    TIME_END -> timeEnd = reader.nextString()
                    BUILDING -> {
                        building = if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                    }
                    EVENT_TYPE -> eventType = reader.nextString()
                    ROOM -> {
                        room = if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                    }
                    GROUP -> group = groupJsonAdapter.fromJsonValue(reader.readJsonValue())
                    else -> reader.skipValue()
                }
            }
            // endObject runs even when null is returned. This leaves the reader past the object,
            // so the next array element can be read.
            reader.endObject()
            // An id, group, start time, end time and date are required. For example, an object
            // with all of these but "BeginDate": null yields null. Missing room or building
            // becomes "-", and missing lecturer fields become "". The date and the times are
            // converted by the dateTimeToRightTime and timeStampToRightTime extensions.
            return if (id != null && group != null && timeStart != null && timeEnd != null && eventDate != null) {
                StudentSessionEvent(
                    id = id,
                    termNumber = termNumber,
                    eventType = eventType,
                    subjectName = subjectName,
                    eventDate = eventDate.dateTimeToRightTime(),
                    timeStart = timeStart.timeStampToRightTime(),
                    timeEnd = timeEnd.timeStampToRightTime(),
                    room = room ?: "-",
                    building = building ?: "-",
                    lecturerId = lecturer?.id ?: "",
                    lecturerFirstName = lecturer?.firstName ?: "",
                    lecturerMiddleName = lecturer?.middleName ?: "",
                    lecturerLastName = lecturer?.lastName ?: "",
                    groupId = group.id
                )
            } else {
                null
            }
        }

        /**
         * A null event is written as JSON null. The output has no Group, BeginDate or Instructor
         * keys, so fromJson returns null when reading it back.
         */
        override fun toJson(writer: JsonWriter, value: StudentSessionEvent?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            writer.name(ID).value(value.id)
            writer.name(SUBJECT_NAME).value(value.subjectName)
            writer.name(TIME_START).value(value.timeStart)
            writer.name(TIME_END).value(value.timeEnd)
            writer.name(TERM_NUMBER).value(value.termNumber)
            writer.name(ROOM).value(value.room)
            writer.name(BUILDING).value(value.building)
            writer.name(EVENT_TYPE).value(value.eventType)
            writer.endObject()
        }

    }
}
