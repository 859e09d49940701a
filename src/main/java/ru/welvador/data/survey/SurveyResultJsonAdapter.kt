/*
 * Serializes a SurveyResult into a JSON object with SurveyId, SurveyType and an Answers array,
 * each entry carrying Id, Text, QuestionId and OptionIds; fromJson returns null.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.SurveyResult

class SurveyResultJsonAdapter : JsonAdapter<SurveyResult?>() {

    override fun fromJson(reader: JsonReader): SurveyResult? {
        // Only serialization is supported
        return null
    }

    override fun toJson(writer: JsonWriter, value: SurveyResult?) {
        writer.beginObject()
        // For a null result the object is still written, as SurveyId "", SurveyType -1 and an
        // empty Answers array.
        writer.name(SURVEY_ID).value(value?.surveyId ?: "")
        writer.name(SURVEY_TYPE).value(value?.surveyType ?: -1)
        writer.name(ANSWERS)
        writer.beginArray()
        value?.answers?.forEach {
            writer.beginObject()
            writer.name("Id").value(it.id)
            writer.name("Text").value(it.text)
            writer.name("QuestionId").value(it.questionId)
            writer.name("OptionIds")
            // OptionIds appears in every answer. It is an array of the ids when the list is
            // present, an empty array when the list is empty, and JSON null when it is null.
            if (it.optionIds != null) {
                writer.beginArray()
                it.optionIds!!.forEach { id ->
                    writer.value(id)
                }
                writer.endArray()
            } else {
                writer.nullValue()
            }
            writer.endObject()
        }
        writer.endArray()
        writer.endObject()
    }

    companion object {
        private const val SURVEY_ID = "SurveyId"
        private const val SURVEY_TYPE = "SurveyType"
        private const val ANSWERS = "Answers"
    }
}
