/*
 * Pairs a list of connection entries with a type string.
 */
package ru.welvador.domain.model

data class WelvadorConnection(
    val entries: List<ConnectionEntry>,
    val type: String
)
