/*
 * Moshi adapter that reads and writes CurrentTerm objects as JSON with capitalised keys. fromJson
 * walks the object once, collecting each known field into a local with a default and skipping
 * unknown keys. It then builds CurrentTerm, converting each date string with dateTimeToRightTime
 * and the term part number with TermPart.valueOfFromValue. toJson writes the same keys back, with
 * the term part as its numeric value.
 */
package ru.welvador.data.studentevent

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.TermPart
import ru.welvador.extensions.dateTimeToRightTime

class CurrentTermJsonAdapter : JsonAdapter<CurrentTerm>() {

    override fun fromJson(reader: JsonReader): CurrentTerm {
        // Non-null fields start at an empty string or zero, so a key missing from the JSON still
        // produces a CurrentTerm holding these values. Nullable fields start at null.
        var beginDate = ""
        var changedDate: String? = null
        var endDate = ""
        var theoreticalBeginDate: String? = null
        var theoreticalEndDate: String? = null
        var beginWeek = 0
        var changedWeek: Int? = null
        var endWeek = 0
        var theoreticalWeeks: Int? = null
        var termNumber = 0
        var termPart = 0
        var courseNumber = 0
        var courseYear = 0

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                BEGIN_DATE -> beginDate = reader.nextString()
                // An optional string is read only when the next token is a STRING. Otherwise
                // nextNull consumes a JSON null and yields null, and it throws on any other token
                // type.
                CHANGED_DATE -> changedDate =
                    if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else
                        reader.nextNull()
                END_DATE -> endDate = reader.nextString()
                THEORETICAL_BEGIN_DATE -> theoreticalBeginDate =
                    if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else
                        reader.nextNull()
                THEORETICAL_END_DATE -> theoreticalEndDate =
                    if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else
                        reader.nextNull()
                BEGIN_WEEK -> beginWeek = reader.nextInt()
                // Optional numbers follow the same pattern: a NUMBER token is read with nextInt,
                // and a JSON null gives null.
                CHANGED_WEEK -> changedWeek =
                    if (reader.peek() == JsonReader.Token.NUMBER) reader.nextInt() else
                        reader.nextNull()
                END_WEEK -> endWeek = reader.nextInt()
                THEORETICAL_WEEKS -> theoreticalWeeks =
                    if (reader.peek() == JsonReader.Token.NUMBER) reader.nextInt() else
                        reader.nextNull()
                TERM_NUMBER -> termNumber = reader.nextInt()
                TERM_PART -> termPart = reader.nextInt()
                COURSE_NUMBER -> courseNumber = reader.nextInt()
                COURSE_YEAR -> courseYear = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Conversion happens only after the whole object is read, so the order of keys in the JSON
        // does not matter.
        return CurrentTerm(
            beginDate.dateTimeToRightTime(),
            changedDate?.dateTimeToRightTime(),
            endDate.dateTimeToRightTime(),
            theoreticalBeginDate?.dateTimeToRightTime(),
            theoreticalEndDate?.dateTimeToRightTime(),
            beginWeek,
            changedWeek,
            endWeek,
            theoreticalWeeks,
            termNumber,
            TermPart.valueOfFromValue(termPart),
            courseNumber,
            courseYear
        )
    }

    /**
     * Dates are written as the model holds them, which is already after dateTimeToRightTime in
     * fromJson. Only the term part is turned back into its integer value.
     */
    override fun toJson(writer: JsonWriter, value: CurrentTerm?) {
        if (value == null) {
            writer.nullValue()
            return
        } else {
            writer.beginObject()
            writer.name(BEGIN_DATE).value(value.beginDate)
            // For a null String or Int, JsonWriter.value writes a JSON null, which fromJson
            // accepts for these optional keys.
            writer.name(CHANGED_DATE).value(value.changedDate)
            writer.name(END_DATE).value(value.endDate)
            writer.name(THEORETICAL_BEGIN_DATE).value(value.theoreticalBeginDate)
            writer.name(THEORETICAL_END_DATE).value(value.theoreticalEndDate)
            writer.name(BEGIN_WEEK).value(value.beginWeek)
            writer.name(CHANGED_WEEK).value(value.changedWeek)
            writer.name(END_WEEK).value(value.endWeek)
            writer.name(THEORETICAL_WEEKS).value(value.theoreticalWeeks)
            writer.name(TERM_NUMBER).value(value.termNumber)
            writer.name(TERM_PART).value(value.termPart.value)
            writer.name(COURSE_NUMBER).value(value.courseNumber)
            writer.name(COURSE_YEAR).value(value.courseYear)
            writer.endObject()
        }
    }

    /**
     * fromJson and toJson share these key names, so changing one alters both the JSON that is
     * accepted and the JSON that is written.
     */
    companion object {
        private const val BEGIN_DATE = "BeginDate"
        private const val CHANGED_DATE = "ChangedDate"
        private const val END_DATE = "EndDate"
        private const val THEORETICAL_BEGIN_DATE = "TheoreticalBeginDate"
        private const val THEORETICAL_END_DATE = "TheoreticalEndDate"
        private const val BEGIN_WEEK = "BeginWeek"
        private const val CHANGED_WEEK = "ChangedWeek"
        private const val END_WEEK = "EndWeek"
        private const val THEORETICAL_WEEKS = "TheoreticalWeeks"
        private const val TERM_NUMBER = "TermNumber"
        private const val TERM_PART = "TermPart"
        private const val COURSE_NUMBER = "CourseNumber"
        private const val COURSE_YEAR = "CourseYear"
    }
}
