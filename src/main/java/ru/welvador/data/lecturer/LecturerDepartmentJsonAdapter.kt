/*
 * Moshi adapter that reads and writes LecturerDepartment as a flat JSON object with the snake_case
 * keys id, lecturer_id and department_id.
 */
package ru.welvador.data.lecturer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.LecturerDepartment

class LecturerDepartmentJsonAdapter : JsonAdapter<LecturerDepartment>() {

    /**
     * Reads the whole object and skips unknown keys, and returns null instead of throwing when any
     * of the three fields is absent.
     */
    override fun fromJson(reader: JsonReader): LecturerDepartment? {
        var id: Int? = null
        var lecturerId: String? = null
        var departmentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                // nextInt throws if the value is not an integral number, for example "3" as a
                // string is accepted by Moshi but 3.5 is not.
                ID -> id = reader.nextInt()
                LECTURER_ID -> lecturerId = reader.nextString()
                DEPARTMENT_ID -> departmentId = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // With {"id":3,"lecturer_id":"a"} departmentId stays null, so this returns null.
        return if (id != null && lecturerId != null && departmentId != null)
            LecturerDepartment(
                id!!,
                lecturerId!!,
                departmentId!!
            )
        else
            null
    }

    /**
     * A null value is written as JSON null; otherwise the three fields are written in the same
     * order that fromJson accepts in any order.
     */
    override fun toJson(writer: JsonWriter, value: LecturerDepartment?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(ID).value(value.id)
        writer.name(LECTURER_ID).value(value.lecturerId)
        writer.name(DEPARTMENT_ID).value(value.departmentId)
        writer.endObject()
    }

    companion object {
        private const val ID = "id"
        private const val LECTURER_ID = "lecturer_id"
        private const val DEPARTMENT_ID = "department_id"
    }
}
