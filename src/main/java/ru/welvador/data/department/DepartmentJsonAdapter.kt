/*
 * Converts between Department and its server JSON object by hand. fromJson walks the object key by
 * key, holding values in locals that start as null or "" and skipping unknown keys, then builds a
 * Department only if Id was seen. toJson writes the same four keys from the companion constants,
 * so the names read and written cannot drift apart.
 */
package ru.welvador.data.department

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Department

class DepartmentJsonAdapter : JsonAdapter<Department>() {

    /**
     * Only Id is required; an object without it yields null. Missing fields stay "".
     */
    override fun fromJson(reader: JsonReader): Department? {
        var id: String? = null
        var facultyId = ""
        var name = ""
        var shortName = ""
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in one object overwrites the earlier value, so the last one wins.
            when (reader.nextName()) {
                ID -> id = reader.nextString()
                FACULTY_ID -> facultyId = reader.nextString()
                NAME -> name = reader.nextString()
                // Only ShortName tolerates JSON null, mapping it to ""; a null under Id, FacultyId
                // or Name makes nextString throw.
                SHORT_NAME -> shortName = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull<String>() ?: ""
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // {"Name":"X"} with no Id gives null, not a Department with an empty id.
        return id?.let { Department(it, facultyId, name, shortName) }
    }

    override fun toJson(writer: JsonWriter, value: Department?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(ID).value(value.id)
        writer.name(FACULTY_ID).value(value.facultyId)
        writer.name(NAME).value(value.name)
        writer.name(SHORT_NAME).value(value.shortName)
        writer.endObject()
    }

    companion object {
        const val ID = "Id"
        const val FACULTY_ID = "FacultyId"
        const val NAME = "Name"
        const val SHORT_NAME = "ShortName"
    }
}
