/*
 * Stand-in for the university's two servers, which can't be had here:
 * - the login server, which the app reaches at https://login-api.example/login (written in
 *   AuthUserUseCase): served with TLS on port 443 of the loopback address that the run's hosts
 *   file (-Djdk.net.hosts.file) gives login-api.example, with the certificate that
 *   build-tools/StandInTls.java made for that name;
 * - the mobile API, whose address the login reply gives (connection "Release", entry
 *   "Welvador.Api.Mobile"): plain http on 127.0.0.1 and a free port.
 * It serves the data of standin-data.json beside this file, in the JSON the app's adapters read,
 * inside the envelope {"success","result","error"}; it checks the password at login (the user's own or an
 * admin's, as the admin's "change user" signs in with his own password), issues a
 * token, and answers 401 to every mobile call without a valid auth cookie; it keeps what the app
 * sends (survey answers, notifications, read marks, the pension document, push tokens) for the
 * run. Routes: see README.md, "Stand-in server".
 */
package ru.welvador.standin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    /** JVM-wide: set to the mobile API's address once a stand-in runs in this JVM. */
    const val RUNNING_PROPERTY = "welvador.standin.mobile"

    /**
     * Starts the stand-in unless one already runs in this JVM (Robolectric loads this class once
     * per sandbox, hence a system property, not a field); returns the mobile API's address.
     */
    @JvmStatic
    fun startOnce(): String = synchronized(System.getProperties()) {
        System.getProperty(RUNNING_PROPERTY) ?: StandIn.fromSettings().start().also {
            System.setProperty(RUNNING_PROPERTY, it)
        }
    }

    /** Standalone run: `main [data file] [folder of server.p12 and hosts]`. Runs until killed. */
    @JvmStatic
    fun main(args: Array<String>) {
        args.getOrNull(0)?.let { System.setProperty("standin.data", it) }
        args.getOrNull(1)?.let { System.setProperty("standin.dir", it) }
        val mobile = startOnce()
        println("Stand-in: login https://login-api.example/login, mobile API $mobile")
        Thread.currentThread().join()
    }
}

class StandIn(private val data: Map<String, Any?>, private val tlsDir: File, private val loginAddress: InetAddress) {

    companion object {
        const val STORE_PASSWORD = "standin"
        const val LOGIN_HOST = "login-api.example"

        fun fromSettings(): StandIn {
            val dir = File(System.getProperty("standin.dir") ?: "target/stand-in")
            val dataFile = File(System.getProperty("standin.data") ?: "stubs/server/standin-data.json")
            val hosts = System.getProperty("jdk.net.hosts.file")?.let(::File) ?: File(dir, "hosts")
            val address = hosts.readLines().map { it.trim().split(Regex("\\s+")) }
                .first { it.size > 1 && LOGIN_HOST in it.drop(1) }[0]
            @Suppress("UNCHECKED_CAST")
            val data = Json.any.fromJson(dataFile.readText()) as Map<String, Any?>
            return StandIn(resolveDates(data) as Map<String, Any?>, dir, InetAddress.getByAddress(LOGIN_HOST, parseIp(address)))
        }

        private fun parseIp(text: String) = text.split('.').map { it.toInt().toByte() }.toByteArray()

        private val relativeDate = Regex("""/Date\((today|now)([+-]\d+)([dhm])\)/""")

        /** "/Date(today+3d)/" and the like become "/Date(<ms>)/"; whole numbers become Longs. */
        private fun resolveDates(value: Any?): Any? = when (value) {
            is Map<*, *> -> value.entries.associate { (k, v) -> k to resolveDates(v) }
            is List<*> -> value.map(::resolveDates)
            is Double -> if (value % 1.0 == 0.0) value.toLong() else value
            is String -> relativeDate.matchEntire(value)?.let { match ->
                val (base, amount, unit) = match.destructured
                val calendar = Calendar.getInstance()
                if (base == "today") listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { calendar.set(it, 0) }
                calendar.add(mapOf("d" to Calendar.DAY_OF_MONTH, "h" to Calendar.HOUR_OF_DAY, "m" to Calendar.MINUTE).getValue(unit), amount.toInt())
                "/Date(${calendar.timeInMillis})/"
            } ?: value
            else -> value
        }
    }

    private object Json {
        val moshi: Moshi = Moshi.Builder().build()
        val any: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()
    }

    private class Session(val login: String, val expiresAt: Long)

    private class Reply(val status: Int, val body: String, val contentType: String = "application/json; charset=utf-8")

    private class Request(val exchange: HttpExchange, val path: String, val query: Map<String, String>, val body: Any?, val user: Map<String, Any?>?)

    private val cookieName = data["cookieName"] as String
    private val tokenLifeTime = (data["tokenLifeTime"] as Number).toLong()
    private val sessions = ConcurrentHashMap<String, Session>()

    // What the app sends, kept for the run
    private val surveyAnswers = ConcurrentHashMap<Pair<String, String>, List<Any?>>()
    private val sentNotifications = CopyOnWriteArrayList<Map<String, Any?>>()
    private val readMarks = ConcurrentHashMap.newKeySet<Pair<String, String>>()
    private val pensions = ConcurrentHashMap<String, Map<String, Any?>>()
    private val pushTokens = ConcurrentHashMap<String, String>() // token -> login

    private lateinit var mobileUrl: String

    /** Starts both listeners; returns the mobile API's address. */
    fun start(): String {
        val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stand-in").apply { isDaemon = true } }
        val mobile = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        mobileUrl = "http://127.0.0.1:${mobile.address.port}/mobile"
        mobile.createContext("/") { handle(it, ::mobileRoute, needsAuth = true) }
        mobile.executor = executor
        val login = HttpsServer.create(InetSocketAddress(loginAddress, 443), 0)
        login.httpsConfigurator = HttpsConfigurator(sslContext())
        login.createContext("/") { handle(it, ::loginRoute, needsAuth = false) }
        login.executor = executor
        // Started from a daemon thread, so the servers' own threads are daemons and end with the JVM
        Thread { mobile.start(); login.start() }.apply { isDaemon = true; start(); join() }
        return mobileUrl
    }

    private fun sslContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(File(tlsDir, "server.p12")).use { load(it, STORE_PASSWORD.toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, STORE_PASSWORD.toCharArray()) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange, route: (String, Request) -> Reply?, needsAuth: Boolean) {
        val reply = try {
            val uri = exchange.requestURI
            val query = uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
                val parts = it.split('=', limit = 2)
                decode(parts[0]) to decode(parts.getOrElse(1) { "" })
            } ?: emptyMap()
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) null else Json.any.fromJson(text)
            val user = userFromCookie(exchange)
            val request = Request(exchange, uri.path, query, body, user)
            when {
                needsAuth && uri.path == "/mobile/feed/article" -> articlePage(request)
                needsAuth && user == null -> fail(401, "Требуется вход: нет действующего токена")
                else -> route("${exchange.requestMethod} ${uri.path}", request) ?: fail(404, "Нет такого адреса: ${uri.path}")
            }
        } catch (e: Exception) {
            fail(400, "Неверный запрос: ${e.message}")
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

    private fun userFromCookie(exchange: HttpExchange): Map<String, Any?>? {
        val token = exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$cookieName=") }?.substringAfter('=') ?: return null
        val session = sessions[token]?.takeIf { it.expiresAt > System.currentTimeMillis() } ?: return null
        return users.first { it["_Login"] == session.login }
    }

    // --- JSON helpers

    private fun ok(result: Any?) = Reply(200, Json.any.toJson(mapOf("success" to true, "result" to result, "error" to null)))

    private fun fail(status: Int, message: String) = Reply(
        status, Json.any.toJson(mapOf("success" to false, "result" to null, "error" to mapOf("code" to status, "message" to message)))
    )

    /** The object without the stand-in's own keys (those starting with '_'). */
    private fun public(item: Map<String, Any?>) = item.filterKeys { !it.startsWith("_") }

    @Suppress("UNCHECKED_CAST")
    private fun list(key: String) = data[key] as List<Map<String, Any?>>

    private val users get() = list("users")

    private fun date(ms: Long) = "/Date($ms)/"

    // --- login server

    private fun loginRoute(route: String, request: Request): Reply? {
        val version = data["minApiVersion"] as String
        return when {
            route == "GET /login/version" -> ok(version)
            route.startsWith("POST /login/v") -> {
                val apiVersion = route.removePrefix("POST /login/v").toIntOrNull()
                    ?: return fail(404, "Нет такой версии API")
                if (apiVersion < version.substringBefore('.').toInt()) return fail(400, "Версия API $apiVersion не поддерживается")
                @Suppress("UNCHECKED_CAST") val body = request.body as? Map<String, Any?> ?: emptyMap()
                val user = users.firstOrNull { it["_Login"] == body["Login"] }
                if (user == null || user["_Password"] != body["Password"] && users.none { it["_IsAdmin"] == true && it["_Password"] == body["Password"] })
                    return fail(401, "Неверный логин или пароль")
                val token = UUID.randomUUID().toString()
                val now = System.currentTimeMillis()
                sessions[token] = Session(user["_Login"] as String, now + tokenLifeTime * 1000)
                ok(
                    mapOf(
                        "Id" to user["Id"], "Email" to user["Email"], "UserName" to user["UserName"],
                        "FirstName" to user["FirstName"], "MiddleName" to user["MiddleName"], "LastName" to user["LastName"],
                        "IsDeveloper" to false,
                        "Token" to mapOf("CookieName" to cookieName, "CreateTime" to date(now), "Value" to token, "LifeTime" to tokenLifeTime),
                        "LoginInfo" to mapOf(
                            "IsAdmin" to user["_IsAdmin"], "IsLock" to user["_IsLock"], "LockMessage" to user["_LockMessage"],
                            "HostAddress" to request.exchange.remoteAddress.address.hostAddress
                        ),
                        "Connections" to listOf(
                            mapOf(
                                "Type" to "Release",
                                "Entries" to listOf(mapOf("ConnectionString" to mobileUrl, "Name" to "Welvador.Api.Mobile", "Password" to null))
                            )
                        )
                    )
                )
            }
            else -> null
        }
    }

    // --- mobile API

    private fun mobileRoute(route: String, request: Request): Reply? {
        val user = request.user!!
        val login = user["_Login"] as String
        val path = route.substringAfter(' ').removePrefix("/mobile")
        val segments = path.trim('/').split('/')
        return when (route.substringBefore(' ')) {
            "GET" -> when {
                path == "/faculties" -> ok(list("faculties").map(::public))
                path == "/departments" -> ok(list("departments").filter { it["FacultyId"] == request.query["facultyId"] }.map(::public))
                path == "/groups" -> ok(list("groups").filter { request.query["facultyId"]?.equals(it["_FacultyId"]) ?: true }.map(::public))
                path.matches(Regex("/groups/[^/]+/active")) -> group(segments[1])?.let { ok(it["_IsActive"] == true) }
                    ?: fail(404, "Нет группы ${segments[1]}")
                path == "/lecturers" -> ok(list("lecturers").filter { request.query["departmentId"]?.equals(it["_DepartmentId"]) ?: true }.map(::public))
                path.startsWith("/schedule/group/") -> ok(events("events", "_GroupId", segments[2]))
                path.startsWith("/session/group/") -> ok(events("sessionEvents", "_GroupId", segments[2]))
                path.startsWith("/term/group/") -> group(segments[2])?.let { ok(term(it)) } ?: fail(404, "Нет группы ${segments[2]}")
                path.startsWith("/schedule/lecturer/") -> ok(events("events", "_InstructorId", segments[2]))
                path.startsWith("/session/lecturer/") -> ok(events("sessionEvents", "_InstructorId", segments[2]))
                path == "/lecturer/groups" -> {
                    val ids = list("events").filter { it["_InstructorId"] == user["Id"] }.map { it["_GroupId"] }.toSet()
                    ok(list("groups").filter { it["Id"] in ids }.map(::public))
                }
                path == "/user" -> ok(public(user))
                path == "/surveys" -> ok(surveys("survey", login))
                path == "/surveys/kpi" -> ok(surveys("kpi", login))
                path == "/surveys/project" -> ok(surveys("project", login))
                path.startsWith("/surveys/") -> fullSurvey(segments[1], login)
                path == "/notifications" -> ok(notifications(user))
                path == "/notifications/unread" -> ok(notifications(user).count { it["IsIncoming"] == true && it["IsRead"] == false })
                path == "/documents/pension" -> ok(pensions[login] ?: user["_Pension"])
                path == "/documents/contracts" -> ok(user["_Contracts"] ?: emptyList<Any>())
                path == "/documents/countries" -> ok(list("countries").map(::public))
                path == "/feed" -> feed(request.query["language"] ?: "ru", request.query["page"]?.toInt() ?: 0)
                else -> null
            }
            "POST" -> when {
                path.matches(Regex("/surveys/[^/]+/answers")) -> saveAnswers(segments[1], login, request.body)
                path.matches(Regex("/notifications/[^/]+/read")) -> {
                    readMarks += login to segments[1]
                    ok(true)
                }
                path == "/notifications" -> sendNotification(user, request.body)
                path == "/push/register" -> pushToken(request.body) { pushTokens[it] = login }
                path == "/push/unregister" -> pushToken(request.body) { pushTokens.remove(it) }
                path == "/documents/pension" -> {
                    @Suppress("UNCHECKED_CAST") val pension = request.body as? Map<String, Any?> ?: return fail(400, "Нет данных")
                    pensions[login] = pension
                    ok(true)
                }
                else -> null
            }
            else -> null
        }
    }

    private fun group(id: String) = list("groups").firstOrNull { it["Id"] == id }

    /** The data's current term (of its course) for the group's course: two terms a course. */
    @Suppress("UNCHECKED_CAST")
    private fun term(group: Map<String, Any?>): Map<String, Any?> {
        val term = data["currentTerm"] as Map<String, Any?>
        val course = group["CourseNumber"] as Long
        return term + mapOf("TermNumber" to term["TermNumber"] as Long + 2 * (course - term["CourseNumber"] as Long), "CourseNumber" to course, "CourseYear" to course)
    }

    /** Events of a group or lecturer, each with its Group and Instructor objects. */
    private fun events(key: String, field: String, id: String) = list(key).filter { it[field] == id }.map { event ->
        public(event) + mapOf(
            "Group" to group(event["_GroupId"] as String)?.let(::public),
            "Instructor" to list("lecturers").firstOrNull { it["Id"] == event["_InstructorId"] }?.let(::public)
        )
    }

    private fun surveys(kind: String, login: String) = list("surveys").filter { it["_Kind"] == kind }.map { survey ->
        public(survey).filterKeys { it !in setOf("Foreword", "Reason", "Questions") } +
            ("IsPassed" to (survey["IsPassed"] == true || surveyAnswers.containsKey(login to survey["Id"])))
    }

    private fun fullSurvey(id: String, login: String): Reply {
        val survey = list("surveys").firstOrNull { it["Id"] == id } ?: return fail(404, "Нет опроса $id")
        return ok(
            public(survey).filterKeys { it !in setOf("IsPassed", "IsAvailable") } +
                ("Answers" to (surveyAnswers[login to id] ?: emptyList<Any>()))
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun saveAnswers(id: String, login: String, body: Any?): Reply {
        val survey = list("surveys").firstOrNull { it["Id"] == id } ?: return fail(404, "Нет опроса $id")
        if (survey["IsAvailable"] != true) return fail(403, "Опрос закрыт")
        surveyAnswers[login to id] = (body as? Map<String, Any?>)?.get("Answers") as? List<Any?> ?: emptyList()
        return ok(true)
    }

    /** The user's incoming notifications (to the user or the user's group) and the ones they sent. */
    @Suppress("UNCHECKED_CAST")
    private fun notifications(user: Map<String, Any?>): List<Map<String, Any?>> {
        val login = user["_Login"] as String
        val groupIds = (user["Student"] as? List<Map<String, Any?>>).orEmpty().map { it["GroupId"] }
        return (list("notifications") + sentNotifications).mapNotNull { notification ->
            val incoming = login in (notification["_ToUsers"] as List<*>) || (notification["_ToGroups"] as List<*>).any { it in groupIds }
            val outgoing = notification["_From"] == login
            if (!incoming && !outgoing) return@mapNotNull null
            public(notification) + mapOf(
                "IsIncoming" to incoming,
                "IsRead" to (!incoming || (login to notification["Id"]) in readMarks)
            )
        }.sortedByDescending { (it["CreationDate"] as String).filter(Char::isDigit).toLong() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun sendNotification(user: Map<String, Any?>, body: Any?): Reply {
        val request = body as? Map<String, Any?> ?: return fail(400, "Нет данных")
        val groups = request["Groups"] as? List<String> ?: emptyList()
        if (groups.isEmpty()) return fail(400, "Не выбраны группы")
        val initials = listOf(user["FirstName"], user["MiddleName"]).mapNotNull { (it as? String)?.firstOrNull()?.let { c -> "$c." } }
        sentNotifications += mapOf(
            "_From" to user["_Login"], "_ToGroups" to groups, "_ToUsers" to emptyList<String>(),
            "Id" to "n-" + UUID.randomUUID(), "Author" to (listOf(user["LastName"]) + initials).joinToString(" "),
            "Receiver" to ((request["Receiver"] as? String).takeUnless { it.isNullOrEmpty() }
                ?: groups.mapNotNull { id -> group(id)?.get("GroupName") }.joinToString(", ")),
            "Title" to request["Title"], "Text" to request["Text"],
            "CreationDate" to date(System.currentTimeMillis()), "EndDate" to request["EndDate"]
        )
        return ok(true)
    }

    private fun pushToken(body: Any?, action: (String) -> Unit): Reply {
        val token = (body as? Map<*, *>)?.get("Token") as? String ?: return fail(400, "Нет токена")
        action(token)
        return ok(true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun feed(language: String, page: Int): Reply {
        val size = (data["newsPageSize"] as Number).toInt()
        val news = (data["news"] as Map<String, List<Map<String, Any?>>>)[language].orEmpty()
        return ok(news.drop(page * size).take(size).map(::public))
    }

    /** The article's content page, opened in a WebView (so without the auth cookie). */
    @Suppress("UNCHECKED_CAST")
    private fun articlePage(request: Request): Reply {
        val link = String(Base64.getMimeDecoder().decode(request.query["link"].orEmpty()), Charsets.UTF_8)
        val article = (data["news"] as Map<String, List<Map<String, Any?>>>).values.flatten().firstOrNull { it["ContentLink"] == link }
            ?: return Reply(404, "<html><body>Нет статьи</body></html>", "text/html; charset=utf-8")
        val dark = request.query["dark"] == "true"
        val colors = if (dark) "background:#121212;color:#eeeeee" else "background:#ffffff;color:#202020"
        return Reply(
            200,
            "<html><head><meta charset=\"utf-8\"></head><body style=\"$colors\"><h1>${article["Title"]}</h1><p>${article["Title"]}.</p></body></html>",
            "text/html; charset=utf-8"
        )
    }
}
