/*
 * Maps an Answer to and from a JSON object with the keys Id, Text, QuestionId and OptionIds.
 * Reading takes the keys in any order, skips unknown ones and keeps a null OptionIds apart from an
 * empty list; writing always emits all four keys.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Answer
import java.io.IOException

class AnswerJsonAdapter : JsonAdapter<Answer>() {

    companion object {
        const val ID = "Id"
        const val TEXT = "Text"
        const val QUESTION_ID = "QuestionId"
        const val OPTION_IDS = "OptionIds"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Answer {
        // Keys missing from the input leave these defaults: empty strings for id and questionId,
        // and null for text and optionIds.
        var text: String? = null
        var optionIds: MutableList<String>? = null
        reader.beginObject()
        var id = ""
        var questionId = ""
        while (reader.hasNext()) {
            when (reader.nextName()) {
                ID -> { id = reader.nextString() }
                TEXT -> {
                    // Text may be a string or JSON null; any other token makes nextNull throw.
                    text = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else {
                        reader.nextNull<String>()
                    }
                }
                QUESTION_ID -> {
                    questionId = reader.nextString()
                }
                OPTION_IDS -> {
                    // For example, ["a","b"] gives a list of two ids and [] gives an empty list,
                    // while null leaves optionIds null.
                    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                        optionIds = mutableListOf()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            reader.nextString()?.let {
                                optionIds.add(it)
                            }
                        }
                        reader.endArray()
                    } else {
                        optionIds = reader.nextNull<MutableList<String>>()
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return Answer(id, questionId, optionIds, text)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, answer: Answer?) {
        return writer.run {
            beginObject()
            name(ID).value(answer?.id ?: "")
            // A null text is written as an empty string, so reading it back gives "" rather than
            // null.
            name(TEXT).value(answer?.text ?: "")
            name(QUESTION_ID).value(answer?.questionId ?: "")
            name(OPTION_IDS)
            // A null list is written as JSON null, which fromJson keeps apart from [].
            val optionIds = answer?.optionIds
            if (optionIds != null) {
                beginArray()
                optionIds.forEach { value(it) }
                endArray()
            } else {
                nullValue()
            }
            endObject()
        }
    }

}
