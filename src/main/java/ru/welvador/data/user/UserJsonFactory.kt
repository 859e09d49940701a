/*
 * Gives Moshi a hand-written adapter for User. The factory answers only for the User class and
 * passes in Moshi's own Student and Instructor adapters. Reading walks a JSON object key by key,
 * accepts nulls, skips unknown keys and fills missing text with empty strings. Writing emits only
 * the six text fields, so the three nested lists do not survive a write followed by a read.
 */
package ru.welvador.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.User

class UserJsonFactory : JsonAdapter.Factory {

    /**
     * Matches only when the requested type is exactly User::class.java and ignores annotations;
     * returning null lets Moshi try its other factories.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? = when (type) {
        User::class.java -> moshi.run {
            UserJsonAdapter(
                adapter(Student::class.java),
                adapter(Instructor::class.java)
            )
        }
        else -> null
    }

    class UserJsonAdapter(
        private val studentJsonAdapter: JsonAdapter<Student>,
        private val instructorJsonAdapter: JsonAdapter<Instructor>
    ) : JsonAdapter<User>() {

        override fun fromJson(reader: JsonReader): User {
            // Every field starts as null so that absent keys can be told apart until the defaults
            // are applied at the end; a repeated key overwrites the earlier value.
            var id: String? = null
            var userName: String? = null
            var email: String? = null
            var firstName: String? = null
            var middleName: String? = null
            var lastName: String? = null
            var students: MutableList<Student>? = null
            var aspirants: MutableList<Student>? = null
            var instructors: MutableList<Instructor>? = null

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    // A string is taken as is; any other token goes to nextNull, which accepts
                    // JSON null but fails on a non-string value such as "Id": 5.
                    ID -> id = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    USER_NAME -> userName = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    EMAIL -> email = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    FIRST_NAME -> firstName = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    MIDDLE_NAME -> middleName = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    LAST_NAME -> lastName = if(reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                    // A JSON null leaves the list null, but an empty array gives an empty list
                    // rather than null.
                    STUDENT -> students = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else {
                        mutableListOf<Student>().also {
                            reader.beginArray()
                            // Each element is read as a generic value and converted by the Student
                            // adapter, and any element the adapter returns null for is left out of
                            // the list.
                            while (reader.hasNext()) studentJsonAdapter.fromJsonValue(reader.readJsonValue())?.let(it::add)
                            reader.endArray()
                        }
                    }
                    // Aspirant entries go through the same Student adapter, with the same null and
                    // empty-array rules as Student.
                    ASPIRANT -> aspirants = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else {
                        mutableListOf<Student>().also {
                            reader.beginArray()
                            while (reader.hasNext()) studentJsonAdapter.fromJsonValue(reader.readJsonValue())?.let(it::add)
                            reader.endArray()
                        }
                    }
                    // Uses the same reading as the two lists above, but through the Instructor
                    // adapter.
                    INSTRUCTOR -> instructors = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else {
                        mutableListOf<Instructor>().also {
                            reader.beginArray()
                            while (reader.hasNext()) instructorJsonAdapter.fromJsonValue(reader.readJsonValue())?.let(it::add)
                            reader.endArray()
                        }
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // Missing or null text becomes an empty string. For example, {"Id":"7"} gives id "7"
            // and five empty strings, and all three lists stay null.
            return User(
                id ?: "",
                userName ?: "",
                email ?: "",
                firstName ?: "",
                middleName ?: "",
                lastName ?: "",
                students,
                aspirants,
                instructors
            )
        }

        /**
         * A null User is written as JSON null. Otherwise only the six text fields are written, in
         * a fixed order, so reading the output back gives null lists.
         */
        override fun toJson(writer: JsonWriter, value: User?) {
            value?.run {
                writer.beginObject().apply {
                    name(ID).value(id)
                    name(USER_NAME).value(userName)
                    name(EMAIL).value(email)
                    name(FIRST_NAME).value(firstName)
                    name(MIDDLE_NAME).value(middleName)
                    name(LAST_NAME).value(lastName)
                }.endObject()
            } ?: writer.nullValue()
        }

        /**
         * The keys are case-sensitive and shared by fromJson and toJson, so renaming one changes
         * both the JSON that is accepted and the JSON that is written.
         */
        companion object {
            const val ID = "Id"
            const val USER_NAME = "UserName"
            const val EMAIL = "Email"
            const val FIRST_NAME = "FirstName"
            const val MIDDLE_NAME = "MiddleName"
            const val LAST_NAME = "LastName"
            const val STUDENT = "Student"
            const val ASPIRANT = "Aspirant"
            const val INSTRUCTOR = "Instructor"
        }

    }
}
