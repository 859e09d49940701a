/*
 * Maps notifications between JSON objects with capitalized keys and the Notification model.
 * Reading accepts keys in any order, skips unknown ones, and converts the two date strings with
 * dateTimeToRightTime before building the model; writing emits every field, substituting defaults
 * when the value or a field is null.
 */
package ru.welvador.data.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Notification
import ru.welvador.extensions.dateTimeToRightTime

class NotificationJsonAdapter : JsonAdapter<Notification>() {

    override fun fromJson(reader: JsonReader): Notification {
        var id = ""
        var author: String? = null
        var receiver: String? = null
        var title = ""
        var text = ""
        var creationDate = ""
        var endDate = ""
        // Absent keys fall back to these defaults; an absent IsIncoming counts as incoming, an
        // absent IsRead as unread.
        var isRead = false
        var isIncoming = true

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {
                ID -> {
                    id = reader.nextString()
                }
                AUTHOR -> {
                    // Author may be a string or JSON null; nextNull consumes the null and gives
                    // null, while any other token such as a number throws.
                    author =
                        if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                }
                RECEIVER -> {
                    receiver =
                        if (reader.peek() == JsonReader.Token.STRING) {
                            reader.nextString()
                        } else {
                            reader.nextNull<String>()
                        }
                }
                TITLE -> {
                    title = reader.nextString()
                }
                TEXT -> {
                    text = reader.nextString()
                }
                CREATION_DATE -> {
                    creationDate = reader.nextString()
                }
                END_DATE -> {
                    endDate = reader.nextString()
                }
                IS_READ -> {
                    isRead = reader.nextBoolean()
                }
                IS_INCOMING -> {
                    isIncoming = reader.nextBoolean()
                }
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // Both dates go through dateTimeToRightTime; the model stores the converted numeric
        // values, which toJson writes back as numbers.
        return Notification(
            id = id,
            author = author,
            receiver = receiver,
            title = title,
            text = text,
            creationDate = creationDate.dateTimeToRightTime(),
            endDate = endDate.dateTimeToRightTime(),
            isRead = isRead,
            isIncoming = isIncoming,
        )
    }

    override fun toJson(writer: JsonWriter, value: Notification?) {
        // A null value is written as an object of defaults, not JSON null; a null author or
        // receiver becomes an empty string, and a missing value writes IsIncoming as false, unlike
        // the true default used when reading.
        writer.beginObject()

        writer.name(ID).value(value?.id ?: "")
        writer.name(AUTHOR).value(value?.author ?: "")
        writer.name(RECEIVER).value(value?.receiver ?: "")
        writer.name(TITLE).value(value?.title ?: "")
        writer.name(TEXT).value(value?.text ?: "")
        writer.name(CREATION_DATE).value(value?.creationDate ?: 0L)
        writer.name(END_DATE).value(value?.endDate ?: 0L)
        writer.name(IS_READ).value(value?.isRead ?: false)
        writer.name(IS_INCOMING).value(value?.isIncoming ?: false)

        writer.endObject()
    }

    companion object {
        private const val AUTHOR = "Author"
        private const val CREATION_DATE = "CreationDate"
        private const val END_DATE = "EndDate"
        private const val ID = "Id"
        private const val IS_INCOMING = "IsIncoming"
        private const val IS_READ = "IsRead"
        private const val MASSAGE_TEXT = "Text"
        /**
         * TEXT is only an alias of MASSAGE_TEXT, so both refer to the Text key.
         */
        private const val TEXT = MASSAGE_TEXT
        private const val RECEIVER = "Receiver"
        private const val TITLE = "Title"
    }
}
