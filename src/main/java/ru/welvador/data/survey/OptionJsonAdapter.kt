/*
 * Maps an Option to and from a JSON object with the keys Id, Name and Score, reading the keys in
 * any order and skipping unknown ones.
 */
package ru.welvador.data.survey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Option
import java.io.IOException

class OptionJsonAdapter : JsonAdapter<Option>() {

    companion object {
        private const val ID = "Id"
        private const val NAME = "Name"
        private const val SCORE = "Score"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Option {
        reader.beginObject()
        // Missing keys leave id and name empty and score at 0.
        var id = ""
        var name = ""
        var score = 0
        while (reader.hasNext()) {
            when (reader.nextName()) {
                ID -> {
                    id = reader.nextString()
                }
                NAME -> {
                    name = reader.nextString()
                }
                SCORE -> {
                    score = reader.nextInt()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return Option(
            id = id,
            name = name,
            score = score
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, option: Option?) {
        writer.apply {
            beginObject()
            // A null option is written as {"Id":"","Name":"","Score":0} rather than as JSON null,
            // so reading it back gives an Option with those defaults.
            name(ID).value(option?.id ?: "")
            name(NAME).value(option?.name ?: "")
            name(SCORE).value(option?.score ?: 0)
            endObject()
        }
    }

}
