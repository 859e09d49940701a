/*
 * Supplies Moshi with the adapter for WelvadorConnection, which reads a Type string and an Entries
 * array and hands each array element to the ConnectionEntry adapter taken from the same Moshi
 * instance. Reading returns null when no entries were decoded, so an empty connection is treated
 * as absent.
 */
package ru.welvador.data.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

import ru.welvador.domain.model.ConnectionEntry
import ru.welvador.domain.model.WelvadorConnection

class WelvadorConnectionJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Any other type gets null here, so this factory answers only for WelvadorConnection.
        if (type != WelvadorConnection::class.java) return null

        val entryAdapter = moshi.adapter(ConnectionEntry::class.java)
        return WelvadorConnectionJsonAdapter(entryAdapter)
    }

    class WelvadorConnectionJsonAdapter(
        private val connectionEntryJsonAdapter: JsonAdapter<ConnectionEntry>
    ) : JsonAdapter<WelvadorConnection>() {

        override fun fromJson(reader: JsonReader): WelvadorConnection? {
            reader.beginObject()

            var type = ""
            val entries = buildList {
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        TYPE -> type = reader.nextString()
                        ENTRIES -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                // Each element is first read into a plain value tree and then
                                // decoded; an element the entry adapter turns into null is dropped
                                // instead of added.
                                connectionEntryJsonAdapter.fromJsonValue(reader.readJsonValue())?.run(::add)
                            }
                            reader.endArray()
                        }

                        else -> reader.skipValue()
                    }
                }
            }

            reader.endObject()
            // With Entries missing or empty, the whole connection becomes null even if Type was
            // read; for example {"Type":"x","Entries":[]} reads as null.
            return entries.takeIf { it.isNotEmpty() }?.let { WelvadorConnection(it, type) }
        }

        override fun toJson(writer: JsonWriter, value: WelvadorConnection?) {
            writer.beginObject()
            writer.name(TYPE).value(value?.type ?: "")
            writer.name(ENTRIES)
            writer.beginArray()
            value?.entries?.forEach { connectionEntryJsonAdapter.toJson(writer, it) }
            writer.endArray()
            writer.endObject()
        }

        companion object {

            private const val TYPE = "Type"
            private const val ENTRIES = "Entries"
        }
    }
}
