/*
 * Declares a read that returns the list of map categories.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.MapCategory

interface MapReader {
    fun readMapCategoryList(): List<MapCategory>
}
