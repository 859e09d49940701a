/*
 * Moshi adapter that reads a Group from a JSON object holding five known keys and writes those
 * same five fields back. Group fields absent from the JSON get fixed defaults on read, so they do
 * not survive a round trip through this adapter.
 */
package ru.welvador.data.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import ru.welvador.domain.model.Group
import ru.welvador.extensions.BooleanParcelable

class GroupJsonAdapter : JsonAdapter<Group>() {
    /**
     * JSON property names used both when reading and when writing.
     */
    companion object {
        const val ID = "Id"
        const val NUMBER = "GroupNumber"
        const val NAME = "GroupName"
        const val STUDY_FORM = "StudyForm"
        const val COURSE_NUMBER = "CourseNumber"
    }

    override fun fromJson(reader: JsonReader): Group? {
        reader.run {
            // id starts null so a missing Id key can be detected; the other fields fall back to 0
            // or "" when their keys are absent.
            var id: String? = null
            var number = 0
            var name = ""
            var studyForm = ""
            var courseNumber = 0

            beginObject()
            while (hasNext()) {
                // Unknown keys are skipped with skipValue, which keeps the reader positioned on
                // the next name.
                when (nextName()) {
                    ID -> id = nextString()
                    NUMBER -> number = nextInt()
                    NAME -> name = nextString()
                    STUDY_FORM -> studyForm = nextString()
                    COURSE_NUMBER -> courseNumber = nextInt()
                    else -> skipValue()
                }
            }
            endObject()
            // An object without Id yields null instead of a Group; otherwise faculty id is "",
            // term date and term number are 0, and isModified is false.
            return id?.let {
                Group(it, "", name, number, courseNumber, studyForm, 0, null, 0,
                        BooleanParcelable(false), null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Group?) {
        // A null Group is written as JSON null rather than an empty object.
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.run {
            beginObject()
            name(ID).value(value.id)
            name(NAME).value(value.name)
            name(NUMBER).value(value.number)
            name(COURSE_NUMBER).value(value.courseNumber)
            name(STUDY_FORM).value(value.studyForm)
            endObject()
        }
    }

}
