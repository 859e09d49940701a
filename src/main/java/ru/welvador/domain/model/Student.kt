/*
 * Immutable value describing a student's unit, parent unit, speciality, group and study details.
 */
package ru.welvador.domain.model

/**
 * Only parentId and accountNumber may be null; every other field is a required string.
 */
data class Student(
    val unitId: String,
    val unitName: String,
    val unitShortName: String,
    val parentId: String?,
    val parentName: String,
    val parentShortName: String,
    val educationLevel: String,
    val educationForm: String,
    val specialityCode: String,
    val specialityName: String,
    val groupId: String,
    val groupName: String,
    val studyYears: String,
    val accountNumber: String?
)
