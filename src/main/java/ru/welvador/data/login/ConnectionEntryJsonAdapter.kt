/*
 * Converts a ConnectionEntry to and from a JSON object with the keys ConnectionString, Name and
 * Password, reading keys in any order and skipping unknown ones. Reading always yields an entry,
 * with empty strings for missing text fields and a null password when the key is absent or null.
 * Writing a null entry still emits an object, with empty strings and a null password.
 */
package ru.welvador.data.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import ru.welvador.domain.model.ConnectionEntry

class ConnectionEntryJsonAdapter : JsonAdapter<ConnectionEntry>() {

    override fun fromJson(reader: JsonReader): ConnectionEntry? {
        reader.beginObject()

        var connectionString = ""
        var serverName = ""
        var password: String? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                CONNECTION_STRING -> connectionString = reader.nextString()
                NAME -> serverName = reader.nextString()
                PASSWORD -> {
                    // Password may be a JSON string or an explicit null, which is consumed and
                    // gives null; any other token type makes nextNull throw.
                    password = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()
                }

                else -> reader.skipValue()
            }
        }

        reader.endObject()
        return ConnectionEntry(connectionString, serverName, password)
    }

    override fun toJson(writer: JsonWriter, value: ConnectionEntry?) {
        writer.beginObject()
        writer.name(CONNECTION_STRING).value(value?.connectionString ?: "")
        writer.name(NAME).value(value?.name ?: "")
        writer.name(PASSWORD).value(value?.password)
        writer.endObject()
    }

    companion object {

        private const val CONNECTION_STRING = "ConnectionString"
        private const val NAME = "Name"
        private const val PASSWORD = "Password"
    }
}
