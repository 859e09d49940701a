/*
 * Converts survey JSON objects to Survey and back with Moshi, using the key names held in the
 * companion object. fromJson starts from local defaults, overwrites them as keys arrive in any
 * order, skips unknown keys, and builds the Survey after the object closes. toJson writes five
 * keys and leaves out StartDate and EndDate.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Survey
import ru.welvador.extensions.dateTimeToRightTime

class SurveyJsonAdapter : JsonAdapter<Survey?>() {

    override fun fromJson(reader: JsonReader): Survey? {
        var id = ""
        // Absent keys keep these defaults, so a payload without SurveyType yields type -1. Values
        // are read without a null check, so each must have the expected JSON type.
        var surveyType: Int = -1
        var name = ""
        var start = ""
        var end = ""
        var isPassed = false
        var isAvailable = false

        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.nextName()) {
                ID -> id = reader.nextString()
                SURVEY_TYPE -> surveyType = reader.nextInt()
                NAME -> name = reader.nextString()
                START_DATE -> start = reader.nextString()
                END_DATE -> end = reader.nextString()
                IS_PASSED -> isPassed = reader.nextBoolean()
                IS_AVAILABLE -> isAvailable = reader.nextBoolean()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return Survey(
                id,
                surveyType,
                name,
                start.dateTimeToRightTime() ,
                end.dateTimeToRightTime(),
                isPassed,
                isAvailable
        )
    }

    override fun toJson(writer: JsonWriter, value: Survey?) {
        writer.beginObject()
        writer.name(ID).value(value?.id ?: "")
        // A null survey still yields an object, here with type 0 rather than the -1 that fromJson
        // uses as its default.
        writer.name(SURVEY_TYPE).value(value?.surveyType ?: 0)
        writer.name(NAME).value(value?.name ?: "")
        writer.name(IS_PASSED).value(value?.isPassed ?: false)
        writer.name(IS_AVAILABLE).value(value?.isAvailable ?: false)

        writer.endObject()
    }

    companion object {
        private const val ID = "Id"
        private const val SURVEY_TYPE = "SurveyType"
        private const val NAME = "Name"
        private const val START_DATE = "StartDate"
        private const val END_DATE = "EndDate"
        private const val IS_PASSED = "IsPassed"
        private const val IS_AVAILABLE = "IsAvailable"
    }
}
