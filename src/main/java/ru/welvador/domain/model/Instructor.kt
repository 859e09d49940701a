/*
 * Holds one instructor's post together with its unit and optional parent unit.
 */
package ru.welvador.domain.model

data class Instructor(
    val isMain: Boolean,
    val post: String,
    val unitId: String,
    val unitName: String,
    val unitShortName: String,
    val parentId: String?,
    val parentName: String,
    val parentShortName: String
)
