/*
 * A named map point with its latitude and longitude coordinates.
 */
package ru.welvador.domain.model

data class MapItem(
    val name: String,
    val lat: Double,
    val lon: Double
)
