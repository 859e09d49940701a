/*
 * Data class holding a user's id, login name, email, three name parts and nullable Student and
 * Instructor lists.
 */
package ru.welvador.domain.model

data class User(
    val id: String,
    val userName: String,
    val email: String,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val student: List<Student>?,
    val aspirant: List<Student>?,
    val instructor: List<Instructor>?
)
