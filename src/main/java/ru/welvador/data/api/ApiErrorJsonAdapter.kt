/*
 * Moshi adapter that reads and writes the error object of an API reply as {code, message}.
 * fromJson keeps the last value seen for each known field and skips any other field, and toJson
 * writes JSON null for a null model.
 */
package ru.welvador.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class ApiErrorJsonAdapter : JsonAdapter<ApiErrorModel>() {


    override fun fromJson(reader: JsonReader): ApiErrorModel? {
        // A missing field leaves code at -1 and message empty, so an object without them still
        // yields a model.
        var code = -1
        var message = ""

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                CODE -> {
                    code = reader.nextInt()
                }
                MESSAGE -> {
                    message = reader.nextString()
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ApiErrorModel(code, message)
    }

    override fun toJson(writer: JsonWriter, value: ApiErrorModel?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("code").value(value.code)
        writer.name("message").value(value.message)
        writer.endObject()
    }


    companion object {
        private const val CODE = "code"
        private const val MESSAGE = "message"
    }
}
