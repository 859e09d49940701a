/*
 * Adds an emptiness check and a comma-separated string of group names followed by lecturer
 * simpleNames.
 */
@file:JvmName("UpdatesKt")

package ru.welvador.domain.model

val Updates.isNotEmpty: Boolean
    get() = groups.isNotEmpty() || lecturers.isNotEmpty()

val Updates.itemsString: String
    get() = (groups.map { it.key.name } + lecturers.map { it.key.simpleName })
        .joinToString()
