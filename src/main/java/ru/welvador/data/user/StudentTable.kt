/*
 * Holds the SQLite table name and its column names as strings, so every query and ContentValues
 * key spells them the same way. Renaming a value changes which column the code addresses.
 */
package ru.welvador.data.user

/**
 * The table of the user's student and aspirant rows (told apart by isAspirant) that LocalUserReader,
 * LocalUserWriter and StudentDataMappers read and write; named after InstructorTable.
 */
object StudentTable {

    /**
     * Plain vals rather than const, so callers read them through the object instance.
     */
    val tableName = "Student"

    val id = "id"
    val userId = "user_id"
    val isAspirant = "is_aspirant"
    val unitId = "unit_id"
    val unitName = "unit_name"
    val unitShortName = "unit_short_name"
    val parentId = "parent_id"
    val parentName = "parent_name"
    val parentShortName = "parent_short_name"
    val educationLevel = "education_level"
    val educationForm = "education_form"
    val specialityCode = "speciality_code"
    val specialityName = "speciality_name"
    val groupId = "group_id"
    val groupName = "group_name"
    val studyYears = "study_years"
    val accountNumber = "account_number"

}
