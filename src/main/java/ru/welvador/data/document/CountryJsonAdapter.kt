/*
 * Reads and writes a Country as a JSON object with the keys "id" and "Name", copying each into the
 * matching constructor argument and skipping any other key.
 */
package ru.welvador.data.document

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Country

class CountryJsonAdapter() : JsonAdapter<Country>() {

    override fun fromJson(reader: JsonReader): Country {

        var id = ""
        var name = ""

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {

                // Keys left out of the input keep the empty-string default, and nextString fails
                // if the value is JSON null.
                ID -> id = reader.nextString()
                NAME -> name = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return Country(id, name)
    }

    override fun toJson(writer: JsonWriter, value: Country?) {

        writer.apply {
            beginObject()

            name(ID).value(value?.id)
            name(NAME).value(value?.name)

            endObject()

        }
    }

    companion object {

        const val ID = "id"
        const val NAME = "Name"

    }
}
