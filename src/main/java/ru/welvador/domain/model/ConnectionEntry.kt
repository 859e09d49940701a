/*
 * Holds a connection string with its name and an optional password.
 */
package ru.welvador.domain.model

data class ConnectionEntry(val connectionString: String, val name: String, val password: String?)
