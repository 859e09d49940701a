/*
 * Converts between Article and its feed JSON object by hand. fromJson reads Title and ContentLink
 * as required strings, ImageLink as a string or null, and PublicationDate as a string passed
 * through dateTimeToRightTime, skipping other keys. toJson writes all four keys back, putting the
 * date into the "/Date(ms)/" form.
 */
package ru.welvador.data.feed

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.Article
import ru.welvador.extensions.dateTimeToRightTime

class ArticleJsonAdapter : JsonAdapter<Article>() {

    /**
     * Title and ContentLink are required; without either the article is null. ImageLink may be
     * null; PublicationDate is a "/Date(ms)/" string, 0 when absent.
     */
    override fun fromJson(reader: JsonReader): Article? {
        var title: String? = null
        var contentLink: String? = null
        var imageLink: String? = null
        var publicationDate = 0L
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                // A JSON null under Title or ContentLink makes nextString throw; only an absent
                // key leads to the null result below.
                TITLE -> title = reader.nextString()
                CONTENT_LINK -> contentLink = reader.nextString()
                IMAGE_LINK -> imageLink = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                // A JSON null or a missing key leaves the date at 0; any token other than a string
                // or null makes nextNull throw.
                PUBLICATION_DATE -> publicationDate = if (reader.peek() == JsonReader.Token.STRING) reader.nextString().dateTimeToRightTime() else reader.nextNull<Long>() ?: 0L
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // {"Title":"A"} without ContentLink gives null, so the caller sees no article rather than
        // a partly filled one.
        return if (title != null && contentLink != null) Article(title, contentLink, imageLink, publicationDate) else null
    }

    override fun toJson(writer: JsonWriter, value: Article?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name(TITLE).value(value.title)
        writer.name(CONTENT_LINK).value(value.contentLink)
        writer.name(IMAGE_LINK).value(value.imageLink)
        // The millisecond value is wrapped as text, e.g. 1500000000000 becomes
        // "/Date(1500000000000)/".
        writer.name(PUBLICATION_DATE).value("/Date(${value.publicationDate})/")
        writer.endObject()
    }

    companion object {
        const val TITLE = "Title"
        const val CONTENT_LINK = "ContentLink"
        const val IMAGE_LINK = "ImageLink"
        const val PUBLICATION_DATE = "PublicationDate"
    }
}
