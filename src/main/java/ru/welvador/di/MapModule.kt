/*
 * Wires map data into Kodein: a "map"-tagged Moshi feeds LocalMapReader, which feeds
 * GetMapCategoryListUseCase. A Moshi.Builder and the App must be bound in the same container.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.github.salomonbrys.kodein.with
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.App
import ru.welvador.data.map.LocalMapReader
import ru.welvador.data.map.MapCategoryJsonFactory
import ru.welvador.data.map.MapItemJsonAdapter
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetMapCategoryListUseCase
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.model.MapItem
import ru.welvador.domain.source.MapReader

val mapModule = Kodein.Module(allowSilentOverride = false) {
    bind<Moshi>("map") with singleton {
        // Moshi checks adapters in the order added, so the MapItem adapter and the category
        // factory take precedence over the reflective KotlinJsonAdapterFactory, which handles the
        // remaining types.
        instance<Moshi.Builder>()
            .add(MapItem::class.java, MapItemJsonAdapter())
            .add(MapCategoryJsonFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    bind<MapReader>("local") with singleton {
        LocalMapReader(instance<App>(), instance("map"))
    }
    // provider builds a new use case on every lookup, and all of them share the one singleton
    // "local" reader.
    bind<UseCase<List<MapCategory>>>("get_map_category_list") with provider {
        GetMapCategoryListUseCase(instance("local"))
    }
}
