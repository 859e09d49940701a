/*
 * Maps FCMToken to and from a JSON object with Token and DeviceId keys, read in any order with
 * unknown keys skipped.
 */
package ru.welvador.data.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.FCMToken

class FCMTokenJsonAdapter : JsonAdapter<FCMToken>() {

    override fun fromJson(reader: JsonReader): FCMToken {
        // Absent keys leave empty strings rather than failing.
        var token = ""
        var deviceId = ""

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {
                TOKEN -> {
                    token = reader.nextString()
                }
                DEVICE_ID -> {
                    deviceId = reader.nextString()
                }
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return FCMToken(
            token = token,
            deviceId = deviceId,
        )
    }

    override fun toJson(writer: JsonWriter, value: FCMToken?) {
        // A null value is still written as an object, with both fields as empty strings, never as
        // JSON null.
        writer.beginObject()

        writer.name(TOKEN).value(value?.token ?: "")
        writer.name(DEVICE_ID).value(value?.deviceId ?: "")

        writer.endObject()
    }

    companion object {
        /**
         * Key matching is case sensitive, so token or deviceId would be skipped as unknown.
         */
        private const val TOKEN = "Token"
        private const val DEVICE_ID = "DeviceId"
    }
}
