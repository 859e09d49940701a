/*
 * Supplies Moshi with a Pension adapter that parses a flat JSON object and hands its optional
 * "Document" member to whatever adapter Moshi holds for Document. create returns an adapter only
 * for the exact Pension class and null for any other type, so Moshi goes on to its next factory.
 * Reading goes through the injected Document adapter. Writing emits the nested document's two keys
 * directly, using DocumentJsonAdapter's constants.
 */
package ru.welvador.data.document

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ru.welvador.domain.model.Document
import ru.welvador.domain.model.Pension
import java.lang.reflect.Type

class PensionJsonFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != Pension::class.java) return null

        return PensionJsonAdapter(moshi.adapter(Document::class.java))
    }

    class PensionJsonAdapter(private val documentJsonAdapter: JsonAdapter<Document>) : JsonAdapter<Pension>() {

        override fun fromJson(reader: JsonReader): Pension {

            var id = ""
            var studentId = ""
            // The nullable fields stay null when their key is missing or holds JSON null, while id
            // and studentId fall back to empty strings.
            var pensionNumber: String? = null
            var documentId: String? = null
            var document: Document? = null

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {

                    ID -> id = reader.nextString()
                    STUDENT_ID -> studentId = reader.nextString()
                    // Any token other than a string must be JSON null here, since nextNull throws
                    // on anything else, such as a number.
                    PENSION_NUMBER -> pensionNumber =
                        if (reader.peek() != JsonReader.Token.STRING) reader.nextNull() else reader.nextString()
                    DOCUMENT_ID -> documentId =
                        if (reader.peek() != JsonReader.Token.STRING) reader.nextNull() else reader.nextString()
                    DOCUMENT -> document = when (reader.peek()) {

                        // The nested object is first read whole into a map tree by readJsonValue
                        // and then converted by the Document adapter, which leaves the reader
                        // positioned just after the object.
                        JsonReader.Token.BEGIN_OBJECT -> documentJsonAdapter.fromJsonValue(reader.readJsonValue())
                        else -> reader.nextNull()
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return Pension(id, studentId, pensionNumber, documentId, document)
        }

        override fun toJson(writer: JsonWriter, pension: Pension?) {

            when (pension) {

                null -> writer.nullValue()
                else -> {

                    writer.apply {

                        beginObject()

                        name(ID).value(pension.id)
                        name(STUDENT_ID).value(pension.studentId)
                        name(PENSION_NUMBER).value(pension.pension)
                        name(DOCUMENT_ID).value(pension.documentId)

                        // When there is no document, the Document key is left out entirely rather
                        // than written as null.
                        pension.document?.let {

                            name(DOCUMENT)
                            beginObject()
                            name(DocumentJsonAdapter.FILE_NAME).value(it.fileName)
                            name(DocumentJsonAdapter.FILE).value(it.file)
                            endObject()


                        }
                        endObject()

                    }
                }
            }

        }

        companion object {

            private const val ID = "Id"
            private const val DOCUMENT = "Document"
            private const val PENSION_NUMBER = "PensionNumber"
            private const val STUDENT_ID = "StudentId"
            private const val DOCUMENT_ID = "DocumentId"
        }

    }
}
