/*
 * Writes a GroupNotificationRequest as a JSON object of Title, Text, Receiver and EndDate strings
 * followed by a Groups array.
 */
package ru.welvador.data.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.GroupNotificationRequest

class GroupNotificationRequestJsonAdapter : JsonAdapter<GroupNotificationRequest>() {

    override fun fromJson(reader: JsonReader): GroupNotificationRequest? {
        return null
    }

    override fun toJson(writer: JsonWriter, value: GroupNotificationRequest?) {
        // A null request still produces the full object, with empty strings and an empty Groups
        // array.
        writer.beginObject()
        writer.name(TITLE).value(value?.title ?: "")
        writer.name(TEXT).value(value?.text ?: "")
        writer.name(RECEIVER).value(value?.receiver ?: "")
        writer.name(END_DATE).value(value?.endDate ?: "")
        writer.name(GROUPS)
        writer.beginArray()
        // Each group is written as its own array element; null groups leave the array empty.
        value?.groups?.forEach { writer.value(it) }
        writer.endArray()
        writer.endObject()
    }
    companion object {
        const val TITLE = "Title"
        const val TEXT = "Text"
        const val RECEIVER = "Receiver"
        const val END_DATE = "EndDate"
        const val GROUPS = "Groups"
    }
}
