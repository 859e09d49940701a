/*
 * Holds a logged-in user's profile names, email, developer flag, token, connections and attached
 * login info.
 */
package ru.welvador.domain.model

data class WelvadorLogin(
    val developer: Boolean,
    val userId: String,
    val email: String,
    val userName: String,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val token: WelvadorToken,
    val connections: List<WelvadorConnection>,
    val loginInfo: LoginInfo
)
