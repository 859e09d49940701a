/*
 * Moshi adapter for a value that carries no data: skipValue consumes the whole next value, nested
 * arrays and objects included, so reading resumes after it.
 */
package ru.welvador.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * For a `result` the app ignores: any value is skipped and read as Unit; Unit is written as null.
 */
class UnitJsonAdapter : JsonAdapter<Unit>() {

    override fun fromJson(reader: JsonReader): Unit {
        reader.skipValue()
    }

    override fun toJson(writer: JsonWriter, value: Unit?) {
        writer.nullValue()
    }
}
