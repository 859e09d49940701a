/*
 * Maps a FinancialPlan to and from a JSON object with the keys "PlanDate" and "PaySum", running
 * the date string it reads through dateTimeToRightTime before the model is built.
 */
package ru.welvador.data.document

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ru.welvador.domain.model.FinancialPlan
import ru.welvador.extensions.dateTimeToRightTime

class FinancialPlanJsonAdapter() : JsonAdapter<FinancialPlan>() {

    override fun fromJson(reader: JsonReader): FinancialPlan {

        // These defaults apply when a key is absent: a missing PaySum gives 0.0, and a missing
        // PlanDate gives an empty string that still goes through dateTimeToRightTime.
        var paySum: Double = 0.0
        var planDate: String = ""

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {

                PAY_SUM -> paySum = reader.nextDouble()
                PLAN_DATE -> planDate = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return FinancialPlan(planDate.dateTimeToRightTime(), paySum)

    }

    override fun toJson(writer: JsonWriter, value: FinancialPlan?) {

        writer.apply {
            beginObject()

            name(PLAN_DATE).value(value?.planDate)
            name(PAY_SUM).value(value?.paySum)

            endObject()
        }

    }

    companion object {

        const val PAY_SUM = "PaySum"
        const val PLAN_DATE = "PlanDate"

    }

}
