/*
 * Declares storing and removing a single group, each taking a whole Group object.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.Group

interface GroupWriter {
    fun writeGroup(group: Group)
    fun deleteGroup(group: Group)
}
