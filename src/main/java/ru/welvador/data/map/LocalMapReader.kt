/*
 * Reads the bundled marker positions asset as one string and parses it into map categories with
 * the injected Moshi, which needs a MapCategory adapter.
 */
package ru.welvador.data.map

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.source.MapReader

class LocalMapReader(
    private val context: Context,
    private val mapMoshi: Moshi,
) : MapReader {

    override fun readMapCategoryList(): List<MapCategory> {
        val json =
            context.assets.open("data/marker_positions.json").bufferedReader().use { it.readText() }
        // A JSON null document makes fromJson return null, which error turns into an
        // IllegalStateException.
        return mapMoshi
            .adapter<List<MapCategory>>(
                Types.newParameterizedType(List::class.java, MapCategory::class.java)
            )
            .fromJson(json)
            ?: error("Error parsing file `data/marker_positions.json`")
    }
}
