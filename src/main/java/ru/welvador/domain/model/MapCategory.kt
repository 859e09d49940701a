/*
 * A named category holding the list of map items that belong to it.
 */
package ru.welvador.domain.model

data class MapCategory(
    val name: String,
    val items: List<MapItem>
)
