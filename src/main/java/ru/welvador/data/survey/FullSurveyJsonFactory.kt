/*
 * Supplies Moshi with a FullSurvey adapter built from the same Moshi's Answer and Question
 * adapters, so nested items are decoded by whatever adapters are registered for those types.
 * Reading takes the object's keys in any order and skips unknown ones. It collects the Questions
 * and Answers arrays and passes both date strings through dateTimeToRightTime before building the
 * FullSurvey. Writing produces an empty object.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Question
import ru.welvador.extensions.dateTimeToRightTime
import java.io.IOException
import java.lang.reflect.Type

class FullSurveyJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null for any other type lets Moshi ask the next factory.
        return when (type) {
                FullSurvey::class.java -> {
                    // The nested adapters are looked up each time this factory creates an adapter,
                    // and are then reused for every survey that adapter reads.
                    val answerJsonAdapter = moshi.adapter<Answer>(Answer::class.java)
                    val questionJsonAdapter = moshi.adapter<Question>(Question::class.java)
                    FullSurveyJsonAdapter(answerJsonAdapter, questionJsonAdapter)
                }
            else -> null
        }
    }

    class FullSurveyJsonAdapter(private val answerJsonAdapter: JsonAdapter<Answer>, private val questionJsonAdapter: JsonAdapter<Question>) : JsonAdapter<FullSurvey>() {

        companion object {
            private const val ID = "Id"
            private const val NAME = "Name"
            private const val SURVEY_TYPE = "SurveyType"
            private const val FOREWORD = "Foreword"
            private const val START_DATE = "StartDate"
            private const val END_DATE = "EndDate"
            private const val REASON = "Reason"
            private const val QUESTIONS = "Questions"
            private const val ANSWERS = "Answers"
        }

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader): FullSurvey {
            val questions = ArrayList<Question>()
            val answers = ArrayList<Answer>()
            reader.beginObject()
            var id = ""
            var name = ""
            // Missing keys leave these defaults; for example, a survey without SurveyType gets -1,
            // and one without Foreword or Reason gets null.
            var surveyType = -1
            var foreword: String? = null
            var startDate = ""
            var endDate = ""
            var reason: String? = null

            while (reader.hasNext()) {
                when (reader.nextName()) {
                    ID -> id = reader.nextString()
                    NAME -> name = reader.nextString()
                    SURVEY_TYPE -> surveyType = reader.nextInt()
                    FOREWORD -> {
                        // Foreword and Reason accept a string or JSON null; any other token makes
                        // nextNull throw.
                        foreword = if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                    }
                    START_DATE -> startDate = reader.nextString()
                    END_DATE -> endDate = reader.nextString()
                    REASON -> {
                        reason = if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                    }
                    QUESTIONS -> {
                        // The value must be an array. Each element is read into a map-and-list
                        // tree, converted by the nested adapter and dropped if the result is null.
                        reader.beginArray()
                        while (reader.hasNext()) {
                            questionJsonAdapter.fromJsonValue(reader.readJsonValue())?.let {
                                questions.add(it)
                            }
                        }
                        reader.endArray()
                    }
                    ANSWERS -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            answerJsonAdapter.fromJsonValue(reader.readJsonValue())?.let {
                                answers.add(it)
                            }
                        }
                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // In the constructor, surveyType comes before name, which is not the order the keys
            // were read in.
            return FullSurvey(
                id, surveyType, name, foreword, startDate.dateTimeToRightTime(),
                endDate.dateTimeToRightTime(), reason, questions, answers
            )
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, fullSurvey: FullSurvey?) {
            // Whatever the argument, this writes only {}, with none of the survey's fields.
            writer.run {
                beginObject()
                endObject()
            }
        }

    }

}
