/*
 * Supplies Moshi with a Question adapter that decodes each entry of Options through the Option
 * adapter registered on the same Moshi. Reading takes the object's keys in any order, skips
 * unknown ones and fills in defaults for missing keys; writing produces an empty object.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ru.welvador.domain.model.Option
import ru.welvador.domain.model.Question
import java.io.IOException
import java.lang.reflect.Type

class QuestionJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Only Question gets an adapter here; returning null for any other type lets Moshi try the
        // next factory.
        return when (type) {
                Question::class.java -> {
                    val optionJsonAdapter = moshi.adapter<Option>(Option::class.java)
                    QuestionJsonAdapter(optionJsonAdapter)
                }
            else -> null
        }
    }

    class QuestionJsonAdapter(private val optionJsonAdapter: JsonAdapter<Option>) : JsonAdapter<Question>() {

        companion object {
            private const val ID = "Id"
            private const val NAME = "Name"
            private const val NUMBER = "Number"
            private const val IS_MULTI_SELECT = "IsMultiSelect"
            private const val IS_OPTIONAL = "IsOptional"
            private const val IS_SIMPLE = "IsSimple"
            private const val SCORE = "Score"
            private const val OPTIONS = "Options"
        }

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader): Question {
            val options = ArrayList<Option>()
            reader.beginObject()
            // Missing keys leave these defaults: empty id and name, number and score at 0, and all
            // three flags false.
            var id = ""
            var name = ""
            var number = 0
            var isMultiSelect = false
            var isOptional = false
            var isSimple = false
            var score = 0
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    ID -> id = reader.nextString()
                    NAME -> name = reader.nextString()
                    NUMBER -> number = reader.nextInt()
                    // The three flags must be JSON booleans; nextBoolean throws on null or on a
                    // string such as "true".
                    IS_MULTI_SELECT -> isMultiSelect = reader.nextBoolean()
                    IS_OPTIONAL -> isOptional = reader.nextBoolean()
                    IS_SIMPLE -> isSimple = reader.nextBoolean()
                    SCORE -> score = reader.nextInt()
                    OPTIONS -> {
                        // Options must be an array, not null. Each element is read into a
                        // map-and-list tree, converted by the Option adapter and kept unless the
                        // result is null, so a question without Options ends up with an empty
                        // list.
                        reader.beginArray()
                        while (reader.hasNext()) {
                            optionJsonAdapter.fromJsonValue(reader.readJsonValue())?.let {
                                options.add(it)
                            }
                        }
                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return Question(
                id = id,
                name = name,
                number = number,
                isMultiSelect = isMultiSelect,
                isOptional = isOptional,
                isSimple = isSimple,
                options = options,
                score = score
            )
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, question: Question?) {
            // Whatever the question, this writes only {}, with none of its fields.
            writer.run {
                beginObject()
                endObject()
            }
        }

    }

}
