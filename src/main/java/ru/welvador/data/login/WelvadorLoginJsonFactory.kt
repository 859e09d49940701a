/*
 * Turns the login JSON into a WelvadorLogin and back. The factory builds the outer adapter only
 * when asked for WelvadorLogin, plugging in the token, connection and login info adapters looked
 * up from the same Moshi, so those types need adapters available there. Reading walks the object
 * once, handing Token, LoginInfo and each Connections element to those adapters; writing emits the
 * plain fields, then calls the same adapters for Token, LoginInfo and Connections in that order.
 */
package ru.welvador.data.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

import ru.welvador.domain.model.LoginInfo
import ru.welvador.domain.model.WelvadorConnection
import ru.welvador.domain.model.WelvadorLogin
import ru.welvador.domain.model.WelvadorToken

/**
 * Builds the WelvadorLogin adapter from the token, connection and login info adapters registered
 * in the same Moshi. Other types return null so Moshi tries the next factory.
 */
class WelvadorLoginJsonFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != WelvadorLogin::class.java) return null

        val welvadorTokenAdapter = moshi.adapter(WelvadorToken::class.java)
        val welvadorConnectionAdapter = moshi.adapter(WelvadorConnection::class.java)
        val loginInfoAdapter = moshi.adapter(LoginInfo::class.java)
        return WelvadorLoginJsonAdapter(welvadorTokenAdapter, welvadorConnectionAdapter, loginInfoAdapter)
    }

    class WelvadorLoginJsonAdapter(
        private val welvadorTokenJsonAdapter: JsonAdapter<WelvadorToken>,
        private val welvadorConnectionJsonAdapter: JsonAdapter<WelvadorConnection>,
        private val loginInfoJsonAdapter: JsonAdapter<LoginInfo>
    ) : JsonAdapter<WelvadorLogin>() {

        /**
         * Keys may arrive in any order and unknown keys are skipped; the nullable text fields
         * accept a string or an explicit JSON null.
         */
        override fun fromJson(reader: JsonReader): WelvadorLogin? {
            reader.beginObject()

            var userId = ""
            var email: String? = null
            var userName = ""
            var firstName: String? = null
            var middleName: String? = null
            var lastName: String? = null
            var isDeveloper = false
            var token: WelvadorToken? = null
            var loginInfo: LoginInfo? = null
            // Connections stays an empty list when its key is missing.
            val connections = mutableListOf<WelvadorConnection>()

            while (reader.hasNext()) {
                when (reader.nextName()) {
                    USER_ID -> userId = reader.nextString()
                    EMAIL -> email = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()

                    USER_NAME -> userName = reader.nextString()
                    FIRST_NAME -> firstName = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()

                    MIDDLE_NAME -> middleName = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()
                    LAST_NAME -> lastName = if (reader.peek() == JsonReader.Token.STRING) {
                        reader.nextString()
                    } else reader.nextNull()

                    DEVELOPER -> isDeveloper = reader.nextBoolean()
                    // Token and LoginInfo are read as value trees and decoded by the injected
                    // adapters; a null from either leaves the field null, which later makes the
                    // whole result null.
                    TOKEN -> token = welvadorTokenJsonAdapter.fromJsonValue(reader.readJsonValue())
                    LOGIN_INFO -> loginInfo = loginInfoJsonAdapter.fromJsonValue(reader.readJsonValue())
                    CONNECTIONS -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Connections the adapter decodes as null are skipped, so the list
                            // holds only accepted connections.
                            welvadorConnectionJsonAdapter.fromJsonValue(reader.readJsonValue())?.apply(connections::add)
                        }
                        reader.endArray()
                    }

                    else -> reader.skipValue()
                }
            }

            reader.endObject()
            // Token and LoginInfo are required, so missing either gives null even when every other
            // field was read. Null email and name fields become empty strings here, so a JSON null
            // and an absent key read the same.
            return if (token == null || loginInfo == null) null
            else WelvadorLogin(
                isDeveloper, userId, email.orEmpty(), userName, firstName.orEmpty(), middleName.orEmpty(),
                lastName.orEmpty(), token, connections, loginInfo
            )
        }

        override fun toJson(writer: JsonWriter, value: WelvadorLogin?) {
            // Unlike the nested adapters, which write an object of defaults for null, a null login
            // is written as JSON null.
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            writer.name(USER_ID).value(value.userId)
            writer.name(EMAIL).value(value.email)
            writer.name(USER_NAME).value(value.userName)
            writer.name(FIRST_NAME).value(value.firstName)
            writer.name(MIDDLE_NAME).value(value.middleName)
            writer.name(LAST_NAME).value(value.lastName)
            // The developer flag is written under IsDeveloper, the key fromJson reads, so a round
            // trip keeps it.
            writer.name(DEVELOPER).value(value.developer)
            writer.name(TOKEN)
            // Each nested adapter writes its value right after its name; the name must come first,
            // or the writer rejects the value.
            welvadorTokenJsonAdapter.toJson(writer, value.token)
            writer.name(LOGIN_INFO)
            loginInfoJsonAdapter.toJson(writer, value.loginInfo)
            // Every connection goes through the connection adapter, and an empty list is written
            // as an empty array.
            writer.name(CONNECTIONS).beginArray()
            value.connections.forEach { welvadorConnectionJsonAdapter.toJson(writer, it) }
            writer.endArray()
            writer.endObject()
        }

        companion object {

            private const val USER_ID = "Id"
            private const val EMAIL = "Email"
            private const val USER_NAME = "UserName"
            private const val FIRST_NAME = "FirstName"
            private const val MIDDLE_NAME = "MiddleName"
            private const val LAST_NAME = "LastName"
            private const val DEVELOPER = "IsDeveloper"
            private const val TOKEN = "Token"
            private const val LOGIN_INFO = "LoginInfo"
            private const val CONNECTIONS = "Connections"
        }
    }
}
