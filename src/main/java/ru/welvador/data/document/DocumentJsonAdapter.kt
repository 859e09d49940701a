/*
 * Converts a Document to and from a JSON object holding "FileName" and "File"; the pension adapter
 * reuses the same key constants when it writes a nested document.
 */
package ru.welvador.data.document

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Document

class DocumentJsonAdapter() : JsonAdapter<Document>() {

    override fun fromJson(reader: JsonReader): Document {

        var fileName: String? = null
        var file: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {

                FILE -> file = reader.nextString()
                FILE_NAME -> fileName = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // Absent keys leave the locals null, which orEmpty turns into empty strings, so the result
        // always carries two non-null strings.
        return Document(fileName.orEmpty(), file.orEmpty())
    }

    override fun toJson(writer: JsonWriter, value: Document?) {

        when (value) {

            // A null Document is written as JSON null rather than as an object.
            null -> writer.nullValue()
            else -> {
                writer.apply {
                    beginObject()

                    name(FILE_NAME).value(value!!.fileName)
                    name(FILE).value(value.file)

                    endObject()

                }
            }
        }


    }

    companion object {

        const val FILE = "File"
        const val FILE_NAME = "FileName"
    }
}
