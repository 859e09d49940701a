/*
 * Converts between Faculty and its JSON object by hand. fromJson fills Id, Name and ShortName from
 * their keys, skips all other keys and builds a Faculty only if Id appeared. toJson writes the
 * same three keys through the companion constants, so reading and writing share one spelling.
 */
package ru.welvador.data.faculty

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Faculty

class FacultyJsonAdapter : JsonAdapter<Faculty>() {

    /**
     * Only Id is required; an object without it yields null. Missing names stay "".
     */
    override fun fromJson(reader: JsonReader): Faculty? {
        var id: String? = null
        var name = ""
        var shortName = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                // A JSON null here makes nextString throw rather than yield a null Faculty.
                ID -> id = reader.nextString()
                NAME -> name = reader.nextString()
                // ShortName accepts a string or JSON null, and null becomes ""; any other token
                // makes nextNull throw.
                SHORT_NAME -> shortName = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull<String>() ?: ""
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // An object without Id gives null even when Name and ShortName are set.
        return id?.let { Faculty(it, name, shortName) }
    }

    override fun toJson(writer: JsonWriter, value: Faculty?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(ID).value(value.id)
        writer.name(NAME).value(value.name)
        writer.name(SHORT_NAME).value(value.shortName)
        writer.endObject()
    }

    companion object {
        const val ID = "Id"
        const val NAME = "Name"
        const val SHORT_NAME = "ShortName"
    }
}
