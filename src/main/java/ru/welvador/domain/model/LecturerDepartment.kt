/*
 * Links one lecturer id to one department id; id defaults to -1.
 */
package ru.welvador.domain.model

data class LecturerDepartment(
    val id: Int = -1,
    val lecturerId: String,
    val departmentId: String
)
