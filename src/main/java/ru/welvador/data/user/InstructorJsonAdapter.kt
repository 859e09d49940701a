/*
 * Reads and writes instructor JSON objects with Moshi, matching the keys listed in the companion
 * object and skipping unknown ones. fromJson collects values into locals as keys arrive in any
 * order and builds an Instructor when the object ends. toJson writes all eight keys, or writes a
 * JSON null for a null instructor.
 */
package ru.welvador.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Instructor

class InstructorJsonAdapter : JsonAdapter<Instructor?>() {

    override fun fromJson(reader: JsonReader): Instructor? {
        var isMain = false
        var post = ""
        var unitId = ""
        var unitName = ""
        var unitShortName = ""
        // The three parent fields start as null so that a missing or JSON-null value can be held.
        // Only parentId keeps that null; the two names become empty strings when the Instructor is
        // built.
        var parentId: String? = null
        var parentName: String? = null
        var parentShortName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.nextName()) {
                // These five fields are read without a null check, so each must carry its expected
                // JSON type.
                IS_MAIN -> isMain = reader.nextBoolean()
                POST -> post = reader.nextString()
                UNIT_ID -> unitId = reader.nextString()
                UNIT_NAME -> unitName = reader.nextString()
                UNIT_SHORT_NAME -> unitShortName = reader.nextString()
                // Peeking before reading accepts either a string or a null. Any other token
                // reaches nextNull, which throws because the token is not null.
                PARENT_ID -> parentId = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                PARENT_NAME -> parentName = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                PARENT_SHORT_NAME -> parentShortName = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return Instructor(
                isMain,
                post,
                unitId,
                unitName,
                unitShortName,
                parentId,
                parentName ?: "",
                parentShortName ?: ""
        )
    }

    override fun toJson(writer: JsonWriter, value: Instructor?) {
        if (value == null) {
            writer.nullValue()
            return
        } else {
            writer.beginObject()
            writer.name(IS_MAIN).value(value.isMain)
            writer.name(POST).value(value.post)
            writer.name(UNIT_ID).value(value.unitId)
            writer.name(UNIT_NAME).value(value.unitName)
            writer.name(UNIT_SHORT_NAME).value(value.unitShortName)
            // A null parentId is written as a JSON null.
            writer.name(PARENT_ID).value(value.parentId)
            writer.name(PARENT_NAME).value(value.parentName)
            writer.name(PARENT_SHORT_NAME).value(value.parentShortName)
            writer.endObject()
        }
    }
    companion object {
        const val IS_MAIN = "IsMain"
        const val POST = "Post"
        const val UNIT_ID = "UnitId"
        const val UNIT_NAME = "UnitName"
        const val UNIT_SHORT_NAME = "UnitShortName"
        const val PARENT_ID = "ParentId"
        const val PARENT_NAME = "ParentName"
        const val PARENT_SHORT_NAME = "ParentShortName"
    }
}
