/*
 * Converts a WelvadorToken to and from a JSON object with CookieName, CreateTime, Value and
 * LifeTime, taking keys in any order and skipping unknown ones.
 */
package ru.welvador.data.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import ru.welvador.domain.model.WelvadorToken

class WelvadorTokenJsonAdapter : JsonAdapter<WelvadorToken>() {

    override fun fromJson(reader: JsonReader): WelvadorToken? {
        reader.beginObject()

        var cookieName = ""
        var createTime = ""
        var value = ""
        var lifeTime = 0L

        while (reader.hasNext()) {
            when (reader.nextName()) {
                COOKIE_NAME -> cookieName = reader.nextString()
                CREATE_TIME -> createTime = reader.nextString()
                VALUE -> value = reader.nextString()
                // LifeTime is read as a long, so a fractional number or a null there makes
                // nextLong throw.
                LIFE_TIME -> lifeTime = reader.nextLong()

                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Value decides validity: when it is missing or empty the token is null whatever the other
        // fields hold; for example {"CookieName":"a"} gives null.
        return if (value.isNotEmpty()) WelvadorToken(cookieName, createTime, value, lifeTime) else null
    }

    override fun toJson(writer: JsonWriter, value: WelvadorToken?) {
        writer.beginObject()
        writer.name(COOKIE_NAME).value(value?.cookieName ?: "")
        writer.name(CREATE_TIME).value(value?.createTime ?: "")
        writer.name(VALUE).value(value?.value ?: "")
        // A null token is written as an object of empty strings and zero, whose empty Value would
        // read back as null.
        writer.name(LIFE_TIME).value(value?.lifeTime ?: 0L)
        writer.endObject()
    }

    companion object {

        private const val COOKIE_NAME = "CookieName"
        private const val CREATE_TIME = "CreateTime"
        private const val VALUE = "Value"
        private const val LIFE_TIME = "LifeTime"
    }
}
