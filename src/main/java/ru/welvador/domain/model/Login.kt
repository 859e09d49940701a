/*
 * Result of a login: the access token and whether the user is admin.
 */
package ru.welvador.domain.model

data class Login(
        val accessToken: String,
        val admin: Boolean
)
