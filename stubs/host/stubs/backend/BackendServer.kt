/*
 * Stand-in for the app's own backend server, which can't be had here: a small working server on
 * the JDK's HttpServer, bound to 127.0.0.1 on a free port, answering every call of
 * service/api/BackApi.java from the state its requests build (in memory). Users keep the client's
 * salt and a SHA-256 verifier of the client-side PBKDF2 hash (the server never sees a password);
 * tokens are random, access ones expire; synced records are kept per user, merged by uuid with the
 * later lastDate winning, deletions kept as tombstones; backups get a single-use preview token.
 * Entitlement is unpaid: every user is FREE and a change to a paid tier is refused. Only test
 * code may make a user PLUS (makePlusForTest) or a creator (makeCreatorForTest). It also serves the update check's version file
 * (versionCode 0, no update, unless a test sets one). Request bodies may be gzip-compressed.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.util.Base64
import java.util.zip.GZIPInputStream

class BackendServer {

    private class Account(
        val login: String, var salt: String, var verifier: ByteArray, var email: String?, val user: JsonObject
    ) {
        var tier = "FREE"
        var version = 1
        var creator = false
    }

    /** One user's synced records: uuid → record. */
    private class Data {
        val lists = LIST_NAMES.associateWith { LinkedHashMap<String, JsonObject>() }
        var settings: JsonObject? = null
        var featurePayload: String? = null

        fun copy() = Data().also { c ->
            lists.forEach { (name, m) -> m.forEach { (k, v) -> c.lists.getValue(name)[k] = v.deepCopy() } }
            c.settings = settings?.deepCopy()
            c.featurePayload = featurePayload
        }
    }

    private class Token(val login: String, var expiresAt: Long)
    private class Preview(val login: String, val bodyHash: String, val report: JsonObject)
    private class HttpError(val code: Int, message: String? = null) : Exception(message)

    private val gson = Gson()
    private val random = SecureRandom()
    private val users = HashMap<String, Account>()
    private val data = HashMap<String, Data>()
    private val access = HashMap<String, Token>()
    private val refresh = HashMap<String, Token>()
    private val previews = HashMap<String, Preview>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Base URL of this server, e.g. http://127.0.0.1:41234 */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): BackendServer {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** TEST ONLY: makes a user paid (PLUS). Nothing in the served API can do this. */
    @Synchronized
    fun makePlusForTest(login: String) {
        users.getValue(login).apply { tier = "PLUS"; version++ }
    }

    /** TEST ONLY: the versionCode the update check's version file offers. */
    @Volatile
    var versionCodeForTest = 0

    /** TEST ONLY: flags a user as a creator, whom the app lets ask for a plan change. */
    @Synchronized
    fun makeCreatorForTest(login: String) {
        users.getValue(login).creator = true
    }

    /** TEST ONLY: lets every access token of the user run out now, as time would. */
    @Synchronized
    fun expireAccessForTest(login: String) {
        access.values.filter { it.login == login }.forEach { it.expiresAt = 0 }
    }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            val input = ex.requestBody.let {
                if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
            }
            val text = input.readBytes().toString(Charsets.UTF_8)
            synchronized(this) { route(ex, text) }
        } catch (e: HttpError) {
            e.code to e.message?.let { JsonObject().apply { addProperty("message", it) } }
        } catch (e: Exception) {
            400 to JsonObject().apply { addProperty("message", e.toString()) }
        }
        val bytes = when (body) {
            null -> ByteArray(0)
            is String -> body.toByteArray()
            else -> gson.toJson(body).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", if (body is String) "text/plain; charset=UTF-8" else "application/json; charset=UTF-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        ex.close()
    }

    private fun route(ex: HttpExchange, text: String): Pair<Int, Any?> {
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val json by lazy { JsonParser.parseString(text).asJsonObject }
        return when (ex.requestMethod + " " + ex.requestURI.path.removeSuffix("/")) {
            "GET /app/version.json" -> 200 to JsonObject().apply { addProperty("versionCode", versionCodeForTest) }
            "GET /sync/salt" -> 200 to (users[query["login"]]?.salt ?: throw HttpError(404))
            "POST /auth/login" -> login(json)
            "POST /auth/refresh" -> {
                val old = refresh.remove(json.str("refreshToken"))
                if (old == null || old.expiresAt < now()) throw HttpError(401)
                200 to issueTokens(old.login)
            }
            "POST /user/registration" -> register(json)
            "POST /sync" -> sync(caller(ex), json)
            "GET /sync/all" -> 200 to primary(caller(ex))
            "DELETE /user" -> {
                val login = caller(ex)
                users.remove(login); data.remove(login)
                access.values.removeIf { it.login == login }; refresh.values.removeIf { it.login == login }
                204 to null
            }
            "POST /user/password" -> {
                val user = users.getValue(caller(ex))
                if (!matches(user, json.str("oldHash"))) throw HttpError(400)
                user.salt = json.str("newSalt") ?: throw HttpError(400)
                user.verifier = sha256(json.str("newHash") ?: throw HttpError(400))
                204 to null
            }
            "POST /user/email" -> {
                val user = users.getValue(caller(ex))
                val email = json.str("email")
                if (email != null && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw HttpError(400)
                if (email != null && users.values.any { it !== user && it.email.equals(email, true) }) throw HttpError(409)
                user.email = email
                204 to null
            }
            "POST /backup/preview" -> {
                val login = checkBackup(caller(ex), json)
                val report = mergeBackup(data.getValue(login).copy(), login, json)
                val token = newToken()
                previews[token] = Preview(login, sha256Hex(text), report)
                200 to report.deepCopy().apply { addProperty("previewToken", token) }
            }
            "POST /backup/apply" -> {
                val login = checkBackup(caller(ex), json)
                val preview = previews[query["token"]]
                if (preview == null || preview.login != login || preview.bodyHash != sha256Hex(text)) {
                    throw HttpError(409, "Резервная копия не совпадает с проверенной. Повторите импорт")
                }
                previews.remove(query["token"])
                200 to mergeBackup(data.getValue(login), login, json)
            }
            "GET /me/entitlement" -> 200 to entitlement(users.getValue(caller(ex)))
            "POST /me/subscription" -> {
                val user = users.getValue(caller(ex))
                if (json.str("subscription") !in FREE_NAMES) throw HttpError(402, "Оплата недоступна — тариф не изменён")
                user.tier = "FREE"
                200 to entitlement(user)
            }
            else -> throw HttpError(404)
        }
    }

    private fun login(json: JsonObject): Pair<Int, Any?> {
        val user = users[json.str("login")]
        if (user == null || !matches(user, json.str("hash"))) throw HttpError(401)
        val tokens = issueTokens(user.login)
        return 200 to primary(user.login).apply { tokens.entrySet().forEach { add(it.key, it.value) } }
    }

    private fun register(json: JsonObject): Pair<Int, Any?> {
        val user = json.getAsJsonObject("user") ?: throw HttpError(400)
        val login = user.str("login")
        val hash = user.str("hash")
        val salt = user.str("salt")
        if (login.isNullOrBlank() || login.length > 30 || hash.isNullOrBlank() || salt.isNullOrBlank()) throw HttpError(400)
        val email = user.str("email")
        if (login in users || (email != null && users.values.any { it.email.equals(email, true) })) throw HttpError(409)
        // The tier and creator flag are the server's own: whatever the client sent is dropped.
        listOf("hash", "subscription", "subscriptionUntil", "subscriptionVersion", "isCreator").forEach { user.remove(it) }
        users[login] = Account(login, salt, sha256(hash), email, user)
        data[login] = Data()
        mergeLists(data.getValue(login), login, json)
        json.obj("notificationSettings")?.let { data.getValue(login).settings = it }
        return 201 to null
    }

    private fun sync(login: String, json: JsonObject): Pair<Int, Any?> {
        if (json.str("login") != login) throw HttpError(403, "Данные другого пользователя")
        val user = users.getValue(login)
        if (user.tier == "FREE") throw HttpError(402, "Синхронизация доступна с подпиской PLUS")
        val d = data.getValue(login)
        mergeLists(d, login, json)
        json.obj("notificationSettings")?.let { d.settings = it }
        json.getAsJsonArray("removedReminderUuids")?.forEach { d.lists.getValue("reminders").remove(it.asString) }
        json.str("featurePayload")?.takeIf { it.isNotBlank() }?.let { d.featurePayload = it }
        val out = snapshot(login)
        json.get("syncDate")?.let { out.add("syncDate", it) }
        out.addProperty("subscription", user.tier)
        out.addProperty("subscriptionVersion", user.version)
        return 200 to out
    }

    /** Stores incoming records of the sync lists; returns per list (updated, skipped) counts. */
    private fun mergeLists(d: Data, login: String, json: JsonObject, names: List<String> = LIST_NAMES): Map<String, IntArray> {
        val counts = HashMap<String, IntArray>()
        for (name in names) {
            val c = IntArray(3) // updated, skipped, added
            counts[name] = c
            json.getAsJsonArray(name)?.forEach { element ->
                val item = element.asJsonObject
                if (name in OWNED) item.addProperty("userLogin", login)
                if (name in CHILDREN && item.str("accountId") !in d.lists.getValue("accounts")) {
                    c[1]++
                    return@forEach
                }
                val map = d.lists.getValue(name)
                val uuid = item.str("uuid") ?: return@forEach
                val stored = map[uuid]
                if (stored == null || !dateOf(item).isBefore(dateOf(stored))) {
                    map[uuid] = item
                    c[0]++
                    if (stored == null) c[2]++
                } else c[1]++
            }
        }
        return counts
    }

    private fun checkBackup(login: String, json: JsonObject): String {
        if (json.str("format") != "grossbuh-backup") throw HttpError(400, "Неизвестный формат резервной копии")
        if (json.str("login") != login) throw HttpError(403, "Резервная копия другого пользователя")
        return login
    }

    /** Merges a BackupData into [d] and reports what it did. */
    private fun mergeBackup(d: Data, login: String, json: JsonObject): JsonObject {
        val reminders = com.google.gson.JsonArray()
        json.getAsJsonArray("reminders")?.map { it.asJsonObject }?.filter { it.get("isDelete")?.asBoolean != true }?.forEach { r ->
            reminders.add(JsonObject().apply { listOf("uuid", "hour", "minute", "enabled", "lastDate").forEach { k -> r.get(k)?.let { add(k, it) } } })
        }
        json.add("reminders", reminders)
        val counts = mergeLists(d, login, json, LIST_NAMES)
        json.obj("notificationSettings")?.let { s -> d.settings = JsonObject().apply { SETTINGS.forEach { k -> s.get(k)?.let { add(k, it) } } } }
        val report = JsonObject()
        listOf("accounts" to "accounts", "series" to "metadataRepeats", "cashFlows" to "cashFlows",
            "categories" to "categories", "reminders" to "reminders").forEach { (key, list) ->
            val c = counts.getValue(list)
            report.addProperty("${key}Total", json.getAsJsonArray(list)?.size() ?: 0)
            report.addProperty("${key}Updated", c[0])
            report.addProperty("${key}Skipped", c[1])
            if (key == "cashFlows") report.addProperty("cashFlowsAdded", c[2])
        }
        val warnings = com.google.gson.JsonArray()
        listOf("credits", "creditEarlyRepayments", "challengeParticipations", "warranties", "trackedSubscriptions")
            .filter { (json.getAsJsonArray(it)?.size() ?: 0) > 0 }
            .forEach { warnings.add("$it: не объединяются на сервере, переносятся синхронизацией") }
        report.add("warnings", warnings)
        return report
    }

    private fun snapshot(login: String): JsonObject {
        val d = data.getValue(login)
        return JsonObject().apply {
            d.lists.forEach { (name, map) ->
                add(name, com.google.gson.JsonArray().apply { map.values.forEach { add(it) } })
            }
            d.settings?.let { add("notificationSettings", it) }
            d.featurePayload?.let { addProperty("featurePayload", it) }
        }
    }

    /** The full data as PrimarySyncFromServer: the user as registered, with the server's fields. */
    private fun primary(login: String): JsonObject {
        val account = users.getValue(login)
        val user = account.user.deepCopy().apply {
            addProperty("hash", "")
            addProperty("salt", account.salt)
            account.email?.let { addProperty("email", it) } ?: remove("email")
            addProperty("subscription", account.tier)
            addProperty("subscriptionVersion", account.version)
            addProperty("isCreator", account.creator)
            addProperty("regComplete", true)
            addProperty("serverAccountCreated", false)
            addProperty("restorePending", false)
        }
        return snapshot(login).apply { add("user", user); addProperty("expiresIn", 0) }
    }

    private fun entitlement(user: Account) = JsonObject().apply {
        addProperty("subscription", user.tier)
        addProperty("subscriptionVersion", user.version)
        addProperty("canSync", user.tier != "FREE")
        addProperty("isCreator", user.creator)
    }

    private fun issueTokens(login: String) = JsonObject().apply {
        val a = newToken()
        val r = newToken()
        access[a] = Token(login, now() + ACCESS_TTL * 1000)
        refresh[r] = Token(login, now() + 30L * 24 * 3600 * 1000)
        addProperty("accessToken", a)
        addProperty("refreshToken", r)
        addProperty("expiresIn", ACCESS_TTL)
    }

    /** The login of a valid bearer token, else 401. */
    private fun caller(ex: HttpExchange): String {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val t = access[token]
        if (t == null || t.expiresAt < now() || t.login !in users) throw HttpError(401)
        return t.login
    }

    private fun matches(user: Account, hash: String?) =
        hash != null && MessageDigest.isEqual(user.verifier, sha256(hash))

    private fun dateOf(o: JsonObject): LocalDateTime =
        runCatching { LocalDateTime.parse(o.str("lastDate")) }.getOrDefault(LocalDateTime.MIN)

    private fun newToken() = ByteArray(24).also { random.nextBytes(it) }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
    private fun now() = System.currentTimeMillis()
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
    private fun sha256Hex(s: String) = sha256(s).joinToString("") { "%02x".format(it) }
    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

    companion object {
        private const val ACCESS_TTL = 86_400L
        private val LIST_NAMES = listOf("accounts", "cashFlows", "metadataRepeats", "categories", "cashbackCategories", "reminders")
        private val OWNED = setOf("accounts", "categories", "cashbackCategories")
        private val CHILDREN = setOf("cashFlows", "metadataRepeats")
        private val FREE_NAMES = setOf("FREE", "START", "NONE")
        private val SETTINGS = listOf("enabled", "defaultsSeeded", "cashbackEnabled", "cashbackHour", "cashbackMinute", "cashbackDay")

        private val started: BackendServer by lazy { BackendServer().start() }

        /**
         * The server of this class loader, started on first use; each use points the app at it, since
         * each Robolectric sandbox (its own class loader) has a server of its own.
         */
        val shared: BackendServer get() = started.also { System.setProperty("apprageledger.server", it.url) }
    }
}
