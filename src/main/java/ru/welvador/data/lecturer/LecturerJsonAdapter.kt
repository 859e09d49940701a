/*
 * Moshi adapter for Lecturer that uses PascalCase keys. Only the id and the three name parts go
 * through JSON. termDate, departmentName and scheduleHash come out of fromJson as 0L, "" and null.
 */
package ru.welvador.data.lecturer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Lecturer

class LecturerJsonAdapter : JsonAdapter<Lecturer>() {

    /**
     * Only Id is required; a missing Id gives null, while missing names default to "".
     */
    override fun fromJson(reader: JsonReader): Lecturer? {
        var id: String? = null
        var firstName: String = ""
        var middleName: String? = ""
        var lastName: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                ID -> id = reader.nextString()
                FIRST_NAME -> firstName = reader.nextString()
                // MiddleName may be JSON null: peeking first keeps nextString from throwing, and
                // the null later becomes "". For {"Id":"7","MiddleName":null} the result is
                // Lecturer("7", "", "", "", 0L, "", null).
                MIDDLE_NAME -> middleName = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                LAST_NAME -> lastName = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return if (id != null) Lecturer(
            id!!,
            firstName,
            middleName.orEmpty(),
            lastName,
            0L,
            "",
            null
        ) else null
    }

    /**
     * Writes only the four keys that fromJson reads, so the other Lecturer fields are dropped.
     */
    override fun toJson(writer: JsonWriter, value: Lecturer?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(ID).value(value.id)
        writer.name(FIRST_NAME).value(value.firstName)
        writer.name(MIDDLE_NAME).value(value.middleName)
        writer.name(LAST_NAME).value(value.lastName)
        writer.endObject()
    }

    companion object {
        const val ID = "Id"
        const val FIRST_NAME = "FirstName"
        const val MIDDLE_NAME = "MiddleName"
        const val LAST_NAME = "LastName"
    }
}
