/*
 * Registers a Moshi adapter for MapCategory that reads the name and item list by key in any order,
 * skipping unknown keys. The item list adapter comes from the same Moshi, so MapItem must be
 * resolvable there, and it serves both reading and writing.
 */
package ru.welvador.data.map

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.model.MapItem

class MapCategoryJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Other types get null so Moshi tries its other adapters.
        if (type != MapCategory::class.java) return null

        val mapItemListJsonAdapter: JsonAdapter<List<MapItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MapItem::class.java))
        return MapCategoryJsonAdapter(mapItemListJsonAdapter)
    }

    class MapCategoryJsonAdapter(
        private val mapItemListJsonAdapter: JsonAdapter<List<MapItem>>
    ) : JsonAdapter<MapCategory>() {
        override fun fromJson(reader: JsonReader): MapCategory {
            var name = ""
            var items: List<MapItem>? = null

            reader.beginObject()

            while (reader.hasNext()) {
                when (reader.nextName()) {
                    NAME -> name = reader.nextString()
                    // Read as plain JSON values, then converted by the list adapter; a JSON null
                    // or absent key gives an empty list, and an absent name gives an empty string.
                    ITEMS -> items = reader.readJsonValue()?.let { mapItemListJsonAdapter.fromJsonValue(it) }
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            return MapCategory(name, items ?: emptyList())
        }

        override fun toJson(writer: JsonWriter, mapCategory: MapCategory?) {
            if (mapCategory == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            writer.name(NAME).value(mapCategory.name)
            // name() returns the writer, so the list adapter writes this key's value.
            mapItemListJsonAdapter.toJson(writer.name(ITEMS), mapCategory.items)

            writer.endObject()
        }

        companion object {
            private const val NAME = "name"
            private const val ITEMS = "items"
        }
    }
}
