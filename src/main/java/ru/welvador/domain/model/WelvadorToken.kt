/*
 * Holds a cookie name, creation time text, value and numeric lifetime.
 */
package ru.welvador.domain.model

data class WelvadorToken(
    val cookieName: String,
    val createTime: String,
    val value: String,
    val lifeTime: Long
)
