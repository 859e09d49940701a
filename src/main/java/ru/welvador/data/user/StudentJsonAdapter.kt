/*
 * Converts between Student and its server JSON object by hand. fromJson collects the fourteen
 * known keys into a map, storing a JSON null as null and skipping every other key, then fills the
 * Student from the map. toJson writes all fourteen keys back under the same constants. fromJson
 * never returns null: even {} gives a Student of empty strings with null ParentId and
 * AccountNumber.
 */
package ru.welvador.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Student

class StudentJsonAdapter : JsonAdapter<Student?>() {

    /**
     * Absent keys keep these defaults: empty strings, and null for ParentId and AccountNumber.
     * Every string key also accepts JSON null.
     */
    override fun fromJson(reader: JsonReader): Student? {
        val values = HashMap<String, String?>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // KEYS limits the map to the fields that the constructor reads; an unknown key is
            // skipped whole, nested values included.
            if (name in KEYS) {
                // Only strings and JSON null are accepted. A number such as "StudyYears": 4 peeks
                // as NUMBER, so nextNull throws instead of reading it.
                values[name] = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()

        // Absent and JSON-null keys both become "", so {"UnitName": null} and {} give the same
        // unitName; ParentId and AccountNumber bypass this and keep null.
        fun value(key: String) = values[key] ?: ""
        return Student(
                value(UNIT_ID),
                value(UNIT_NAME),
                value(UNIT_SHORT_NAME),
                values[PARENT_ID],
                value(PARENT_NAME),
                value(PARENT_SHORT_NAME),
                value(EDUCATION_LEVEL),
                value(EDUCATION_FORM),
                value(SPECIALITY_CODE),
                value(SPECIALITY_NAME),
                value(GROUP_ID),
                value(GROUP_NAME),
                value(STUDY_YEARS),
                values[ACCOUNT_NUMBER]
        )
    }

    override fun toJson(writer: JsonWriter, value: Student?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(UNIT_ID).value(value.unitId)
        writer.name(UNIT_NAME).value(value.unitName)
        writer.name(UNIT_SHORT_NAME).value(value.unitShortName)
        // Null parentId and accountNumber are written as JSON null, but the other fields come out
        // as "". A JSON null that was read in therefore leaves as "".
        writer.name(PARENT_ID).value(value.parentId)
        writer.name(PARENT_NAME).value(value.parentName)
        writer.name(PARENT_SHORT_NAME).value(value.parentShortName)
        writer.name(EDUCATION_LEVEL).value(value.educationLevel)
        writer.name(EDUCATION_FORM).value(value.educationForm)
        writer.name(SPECIALITY_CODE).value(value.specialityCode)
        writer.name(SPECIALITY_NAME).value(value.specialityName)
        writer.name(GROUP_ID).value(value.groupId)
        writer.name(GROUP_NAME).value(value.groupName)
        writer.name(STUDY_YEARS).value(value.studyYears)
        writer.name(ACCOUNT_NUMBER).value(value.accountNumber)
        writer.endObject()
    }

    companion object {
        const val UNIT_ID = "UnitId"
        const val UNIT_NAME = "UnitName"
        const val UNIT_SHORT_NAME = "UnitShortName"
        const val PARENT_ID = "ParentId"
        const val PARENT_NAME = "ParentName"
        const val PARENT_SHORT_NAME = "ParentShortName"
        const val EDUCATION_LEVEL = "EducationLevel"
        const val EDUCATION_FORM = "EducationForm"
        const val SPECIALITY_CODE = "SpecialityCode"
        const val SPECIALITY_NAME = "SpecialityName"
        const val GROUP_ID = "GroupId"
        const val GROUP_NAME = "GroupName"
        const val STUDY_YEARS = "StudyYears"
        const val ACCOUNT_NUMBER = "AccountNumber"

        private val KEYS = setOf(UNIT_ID, UNIT_NAME, UNIT_SHORT_NAME, PARENT_ID, PARENT_NAME, PARENT_SHORT_NAME,
                EDUCATION_LEVEL, EDUCATION_FORM, SPECIALITY_CODE, SPECIALITY_NAME, GROUP_ID, GROUP_NAME,
                STUDY_YEARS, ACCOUNT_NUMBER)
    }
}
