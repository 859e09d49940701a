package ru.welvador.data.lecturerevent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.extensions.dateTimeToRightTime
import ru.welvador.extensions.timeStampToRightTime
import java.lang.reflect.Type

/**
 * Nested objects are parsed by delegate adapters that are passed to the event adapter.
 * See the wrapped delegates [LecturerSessionEventJsonAdapter.groupJsonAdapter] and
 * [LecturerSessionEventJsonAdapter.lecturerJsonAdapter].
 *
 * In Moshi, type adapters can compose in a chain: if you call Moshi.adapter()
 * with a set of annotations, this will iterate over the registered factories until
 * one of them returns a non-null result. To add a type adapter to a chain, so you can write a factory
 * that matches the appropriate type and returns the corresponding adapter.
 *
 * So if you need to parse nested objects of type [LecturerSessionEvent], you need to explicitly create
 * an adapter [LecturerSessionEvent], and create or get another adapters for them (for parsing nested objects),
 * and pass them to the adapter [LecturerSessionEvent]
 */
class LecturerSessionEventJsonFactory : JsonAdapter.Factory {
    /**
     * Only the exact LecturerSessionEvent class is matched. Returning null lets Moshi try the next
     * factory. The Group and Lecturer adapters come from the same Moshi instance, so they follow
     * its other registered factories.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return when (type) {
            LecturerSessionEvent::class.java ->
                //Pass delegates to adapters
                LecturerSessionEventJsonAdapter(
                    groupJsonAdapter = moshi.adapter(Group::class.java),
                    lecturerJsonAdapter = moshi.adapter(Lecturer::class.java)
                )
            else -> null
        }
    }

    class LecturerSessionEventJsonAdapter(
        private val groupJsonAdapter: JsonAdapter<Group>,
        private val lecturerJsonAdapter: JsonAdapter<Lecturer>
    ) : JsonAdapter<LecturerSessionEvent>() {

        companion object {
            /**
             * Field names as they appear in the JSON object. Any name not listed here is skipped.
             */
            private const val ID = "Id"
            private const val SUBJECT_NAME = "Subject"
            private const val LECTURER = "Instructor"
            private const val GROUP = "Group"
            private const val TERM_NUMBER = "TermNumber"
            private const val EVENT_DATE = "BeginDate"
            private const val TIME_START = "BeginTime"
            private const val TIME_END = "EndTime"
            private const val ROOM = "Room"
            private const val BUILDING = "Building"
            private const val EVENT_TYPE = "EventType"
        }

        /**
         * Returns null, without throwing, when any of id, Group, Instructor, BeginDate, BeginTime
         * or EndTime is absent.
         */
        override fun fromJson(reader: JsonReader): LecturerSessionEvent? {
            // Don't use isNullOrEmpty to preserve smart casting
            var id: String? = null
            var subjectName = ""
            var lecturer: Lecturer? = null
            var group: Group? = null
            // Stays -1 when TermNumber is absent.
            var termNumber = -1
            var eventDate: String? = null
            var timeStart: String? = null
            var timeEnd: String? = null
            var room: String? = null
            var building: String? = null
            var eventType = ""

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    ID -> id = reader.nextString()
                    SUBJECT_NAME -> subjectName = reader.nextString()
                    // Instructor may be an object or JSON null. Peeking first lets the null be
                    // consumed without failing.
                    LECTURER ->
                        lecturer = if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                            // Creating a JsonValue tree is significantly more expensive than
                            // streaming. Avoid this if you can. (perf from documentation)
                            lecturerJsonAdapter.fromJsonValue(reader.readJsonValue())
                        } else reader.nextNull()
                    // Group is buffered as a value tree and then handed to the delegate adapter.
                    GROUP -> group = groupJsonAdapter.fromJsonValue(reader.readJsonValue())
                    TERM_NUMBER -> termNumber = reader.nextInt()
                    // Any token other than a string must be null here, since nextNull consumes
                    // only a null.
                    EVENT_DATE ->
                        eventDate =
                            if (reader.peek() == JsonReader.Token.STRING) reader.nextString()
                            else reader.nextNull()
                    TIME_START -> timeStart = reader.nextString()
                    TIME_END -> timeEnd = reader.nextString()
                    ROOM ->
                        room =
                            if (reader.peek() == JsonReader.Token.STRING) reader.nextString()
                            else reader.nextNull()
                    BUILDING ->
                        building =
                            if (reader.peek() == JsonReader.Token.STRING) reader.nextString()
                            else reader.nextNull()
                    EVENT_TYPE -> eventType = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            // Must close the object opened above so the reader is left after this event for the
            // caller.
            reader.endObject()

            // Using smart casting instead of "!!" to prettify the code (in Kotlin, !! is a code-smell)
            //Empty building is valid
            // TODO: without group could be valid!
            return if (id != null &&
                group != null &&
                lecturer != null &&
                timeStart != null &&
                timeEnd != null &&
                eventDate != null
            )
                // Only the group's id and name are kept. groupNames is always a one-element list
                // here. A missing Room or Building becomes "-".
                LecturerSessionEvent(
                    id = id,
                    groupId = group.id,
                    termNumber = termNumber,
                    subjectName = subjectName,
                    eventDate = eventDate.dateTimeToRightTime(),
                    timeStart = timeStart.timeStampToRightTime(),
                    timeEnd = timeEnd.timeStampToRightTime(),
                    room = room ?: "-",
                    building = building ?: "-",
                    eventType = eventType,
                    lecturerId = lecturer.id,
                    groupNames = listOf(group.name)
                )
            else null
        }

        /**
         * Writes only a subset of fields. BeginDate, Group and Instructor are not written, so
         * fromJson on this output returns null.
         */
        override fun toJson(writer: JsonWriter, value: LecturerSessionEvent?) {
            when (value) {
                null -> writer.nullValue()
                else -> {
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

    }

}
