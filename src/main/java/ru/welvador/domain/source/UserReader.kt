/*
 * Declares fetching one user by id as a non-null User.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.User

interface UserReader {
    fun readUser(userId: String): User
}
