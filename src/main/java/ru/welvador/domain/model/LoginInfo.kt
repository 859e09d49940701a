/*
 * Admin and lock flags, optional lock message and host address of a login.
 */
package ru.welvador.domain.model

data class LoginInfo(
        val isAdmin: Boolean,
        val isLock: Boolean,
        val lockMessage: String?,
        val hostAddress: String
)
