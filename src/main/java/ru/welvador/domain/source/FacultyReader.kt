/*
 * Declares a read of the whole faculty list; no checked exception is declared for it.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.Faculty

interface FacultyReader {
    fun readFacultyList(): List<Faculty>
}
