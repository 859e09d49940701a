/*
 * Declares storing a whole user and deleting one by id.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.User

interface UserWriter {
    fun writeUser(user: User)
    fun deleteUserById(userId: String)
}
