/*
 * Supplies Moshi with a StudentContract adapter that reads a contract object together with its
 * array of payment plans. create answers only for the exact StudentContract class and returns null
 * otherwise, so Moshi moves on. It gives the adapter the FinancialPlan adapter obtained from the
 * same Moshi instance. That adapter parses each plan element, while the contract's own scalar
 * fields are read inline.
 */
package ru.welvador.data.document

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ru.welvador.domain.model.FinancialPlan
import ru.welvador.domain.model.StudentContract
import ru.welvador.extensions.dateTimeToRightTime
import java.lang.reflect.Type

class StudentContractJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != StudentContract::class.java) return null
        return StudentContractJsonAdapter(moshi.adapter(FinancialPlan::class.java))
    }

    class StudentContractJsonAdapter(private val financialPlanJsonAdapter: JsonAdapter<FinancialPlan>) :
        JsonAdapter<StudentContract>() {

        override fun fromJson(reader: JsonReader): StudentContract {

            // These defaults apply to absent keys: empty strings for id and number, a null date
            // and 0.0 for both amounts, and the plan list stays empty if FinancialPlans never
            // appears.
            var id = ""
            var number = ""
            var date: String? = null
            var payDebt = 0.0
            var penalty = 0.0

            val financialPlans = mutableListOf<FinancialPlan>()

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {

                    ID -> id = reader.nextString()
                    NUMBER -> number = reader.nextString()
                    // A null ContractDate is accepted, and only a string value is later passed
                    // through dateTimeToRightTime.
                    DATE -> date = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()
                    PAY_DEBT -> payDebt = reader.nextDouble()
                    PENALTY -> penalty = reader.nextDouble()
                    // FinancialPlans must be a JSON array. Each element is read into a value tree
                    // and converted, and an element that the plan adapter maps to null is dropped
                    // rather than added.
                    FINANCIAL_PLANS -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            financialPlanJsonAdapter.fromJsonValue(reader.readJsonValue())?.let { financialPlans.add(it) }
                        }
                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            return StudentContract(id, number, date?.dateTimeToRightTime(), payDebt, penalty, financialPlans)
        }

        override fun toJson(writer: JsonWriter, value: StudentContract?) {
            when (value) {

                null -> writer.nullValue()
                else -> {
                    writer.apply {

                        // The written fields use the same key names that the reader accepts.
                        beginObject()
                        name(ID).value(value.id)
                        name(NUMBER).value(value.number)
                        name(DATE).value(value.date)
                        name(PAY_DEBT).value(value.payDebt)
                        name(PENALTY).value(value.penalty)
                        endObject()

                    }
                }
            }
        }

        companion object {

            const val ID = "Id"
            const val NUMBER = "ContractNumber"
            const val DATE = "ContractDate"
            const val PAY_DEBT = "PayDebt"
            const val PENALTY = "Penalty"
            const val FINANCIAL_PLANS = "FinancialPlans"

        }
    }
}
