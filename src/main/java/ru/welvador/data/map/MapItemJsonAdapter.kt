/*
 * Converts a MapItem to and from a JSON object whose keys are name, latitude and longitude; keys
 * may come in any order and unknown ones are skipped.
 */
package ru.welvador.data.map

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.MapItem

class MapItemJsonAdapter : JsonAdapter<MapItem>() {

    override fun fromJson(reader: JsonReader): MapItem {
        var name = ""
        // An absent coordinate stays 0.0, so an item missing both keys lands at 0,0 instead of
        // failing.
        var lat = 0.0
        var lon = 0.0

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {
                NAME -> {
                    name = reader.nextString()
                }
                LAT -> {
                    lat = reader.nextDouble()
                }
                LON -> {
                    lon = reader.nextDouble()
                }
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return MapItem(name, lat, lon)
    }

    override fun toJson(writer: JsonWriter, markerPosition: MapItem?) {
        // A null item is written as JSON null.
        if (markerPosition == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()

        writer.name(NAME).value(markerPosition.name)
        writer.name(LAT).value(markerPosition.lat)
        writer.name(LON).value(markerPosition.lon)

        writer.endObject()
    }

    companion object {
        private const val NAME = "name"
        /**
         * The JSON keys are the full words, unlike the short property names lat and lon.
         */
        private const val LAT = "latitude"
        private const val LON = "longitude"
    }
}
