// Stand-in for the servers the SDK talks to, which are not rebuilt: the game's backend (the auth. and
// core. gateways of the base URL tortafen.test), VK's API and Twitch's OAuth and helix. One in-process
// HTTPS server (okhttp's MockWebServer) is the JVM's HTTPS proxy and answers each request from its own
// data and the state kept here. For tests and the example host under Robolectric only.
package standin

import android.util.Base64
import com.google.gson.Gson
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.conscrypt.Conscrypt
import java.io.File
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Collections
import java.util.UUID
import javax.net.ssl.SSLContext

object Backend {
    const val BASE = "tortafen.test"
    private val hosts = listOf("auth.$BASE", "core.$BASE", "api.vk.com", "id.twitch.tv", "api.twitch.tv")
    private val gson = Gson()
    private lateinit var server: MockWebServer

    class User(val id: Long, val login: String? = null, val password: String? = null) {
        var serverId = 1L
        var level = 0
        var nickname: String? = null
        var pushToken: String? = null
        var lang = "en"
    }
    class GameServer(val id: Long, val name: String, val externalId: String)

    val servers = listOf(GameServer(1, "Alpha", "ext-alpha"), GameServer(2, "Beta", "ext-beta"))
    /** Game settings the tests may change. */
    var autoGuest = true
    var gameSrc: String? = "https://core.$BASE/game/index.html"
    var authTtl = 3600L
    var sessionTtl = 3600L
    val translations = mutableMapOf<String, Map<String, String>>()

    /** State: each request, users and their tokens, and what the SDK sent. */
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())
    val users = mutableListOf<User>()
    private val accessTokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()
    val events = mutableListOf<String>()
    val tickets = mutableListOf<Map<*, *>>()
    private val paymentSessions = mutableMapOf<String, User>()
    val transactions = mutableMapOf<String, Map<*, *>>()
    val payments = mutableListOf<String>()
    private val socialTokens = mutableMapOf<String, Pair<String, Map<String, Any>>>()
    private val twitchCodes = mutableMapOf<String, String>()

    fun reset() {
        autoGuest = true; gameSrc = "https://core.$BASE/game/index.html"; authTtl = 3600; sessionTtl = 3600
        listOf(translations, accessTokens, refreshTokens, sessions, paymentSessions, transactions, socialTokens, twitchCodes).forEach { it.clear() }
        listOf(requests, users, events, tickets, payments).forEach { it.clear() }
    }

    /** A VK sign-in: the token that VK's login screen hands back for this VK user. */
    fun vkToken(id: Int, firstName: String, lastName: String) = UUID.randomUUID().toString().also {
        socialTokens[it] = "vk:$id" to mapOf("id" to id, "first_name" to firstName, "last_name" to lastName)
    }

    /** A Twitch sign-in: the code that Twitch's authorize page hands to the callback URL. */
    fun twitchCode(login: String) = UUID.randomUUID().toString().also { twitchCodes[it] = login }

    fun install() {
        if (::server.isInitialized || System.getProperty("standin.port") != null) return
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in root").build()
        val leaf = HeldCertificate.Builder().commonName("stand-in").apply { hosts.forEach { addSubjectAlternativeName(it) } }
            .signedBy(root).build()
        val certificates = HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build()
        val trust = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        trust.setCertificateEntry("stand-in-root", root.certificate())
        val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trust.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        // Server TLS on a private Conscrypt: the JDK's own breaks once Robolectric puts Conscrypt first.
        val tls = SSLContext.getInstance("TLS", Conscrypt.newProvider())
        tls.init(arrayOf(certificates.keyManager()), arrayOf(certificates.trustManager()), null)
        server = MockWebServer()
        server.useHttps(tls.socketFactory, true)
        server.setProtocolNegotiationEnabled(false)
        server.setProtocols(listOf(Protocol.HTTP_1_1))
        server.setDispatcher(Router)
        server.start()
        java.util.logging.Logger.getLogger(MockWebServer::class.java.name).level = java.util.logging.Level.WARNING
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty("standin.port", server.port.toString())
    }

    private fun json(body: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>$body</body></html>")
    private fun error(status: Int, code: Int, msg: String) = json(mapOf("code" to code, "msg" to msg)).setResponseCode(status)

    private fun signIn(user: User): Map<String, Any> {
        accessTokens.values.removeAll { it == user }
        refreshTokens.values.removeAll { it == user }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return mapOf("access_token" to access, "refresh_token" to refresh, "auth_ttl" to authTtl, "session_ttl" to sessionTtl)
    }

    private fun newUser(login: String? = null, password: String? = null) = User(users.size + 1L, login, password).also { users += it }

    private fun gameData(user: User): Map<String, Any?> {
        val key = UUID.randomUUID().toString()
        sessions[key] = user
        val server = servers.first { it.id == user.serverId }
        return mapOf("sig" to "$key:${user.id}".hashCode().toString(16), "game_id" to 7, "session_key" to key,
            "game_server" to mapOf("id" to server.id, "name" to server.name),
            "game_user" to mapOf("account_id" to 1000 + user.id, "user_id" to user.id),
            "ts" to (System.currentTimeMillis() / 1000).toInt(), "src" to gameSrc, "lang" to user.lang)
    }

    private fun select(user: User, server: GameServer?) =
        if (server == null) error(404, 1404, "No such server.") else json(gameData(user.also { it.serverId = server.id }))

    object Router : Dispatcher() {
        override fun peek(): MockResponse = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") return MockResponse()
            requests += request
            return synchronized(Backend) { route(request) }
        }

        private fun route(request: RecordedRequest): MockResponse {
            val host = request.getHeader("Host")!!.substringBefore(':')
            val url = request.requestUrl
            val path = url.encodedPath()
            val body = request.body.readUtf8()
            val form = if (body.contains('=')) body.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") } else emptyMap()
            val data = if (body.startsWith("{")) gson.fromJson(body, Map::class.java) else emptyMap<String, Any>()
            val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
            val user = accessTokens[bearer]
            val seg = path.split('/')
            fun route(method: String, pattern: String) = request.method == method && Regex(pattern).matches(path)
            return when (host) {
                "auth.$BASE" -> when {
                    route("POST", "/mobile/[^/]+/[^/]+/guest") -> json(signIn(newUser()))
                    route("POST", "/mobile/[^/]+/[^/]+/register") -> {
                        val login = data["email"] as String
                        if (users.any { it.login == login }) error(409, 1201, "exists")
                        else json(signIn(newUser(login, data["password"] as String)))
                    }
                    route("POST", "/mobile/[^/]+/[^/]+/login") -> users.firstOrNull { it.login == data["email"] && it.password == data["password"] }
                        ?.let { json(signIn(it)) } ?: error(401, 1220, "wrong")
                    route("POST", "/mobile/[^/]+/[^/]+/token/refresh/[^/]+") -> refreshTokens[seg.last()]
                        ?.let { json(signIn(it)) } ?: error(401, 1225, "expired")
                    route("POST", "/mobile/[^/]+/[^/]+/external_auth/[^/]+/[^/]+") -> {
                        val social = socialTokens[data["access_token"]]?.first
                        if (social != "${seg[5]}:${data["id"]}") error(401, 1221, "bad social token")
                        else json(signIn(users.firstOrNull { it.login == social } ?: newUser(social)))
                    }
                    else -> error(404, 404, "not found")
                }
                "core.$BASE" -> when {
                    route("GET", "/platforms/[^/]+/apps/[^/]+/keys") -> json(mapOf("isAutoGuestAllowed" to autoGuest,
                        "passwordRestoreURL" to "https://auth.$BASE/restore", "supportURL" to "https://core.$BASE/support",
                        "communityURL" to "https://core.$BASE/community", "allowBackButtonForWebView" to false))
                    route("GET", "/platforms/[^/]+/apps/[^/]+/locale") -> {
                        val lang = url.queryParameter("locale")!!
                        json(mapOf("lang" to lang, "translations" to (translations[lang] ?: emptyMap())))
                    }
                    route("GET", "/translations") -> json(translations["en"].orEmpty().mapValues { mapOf("text" to it.value) })
                    route("GET", "/game/index.html") -> html("<h1>HTML game</h1>")
                    route("GET", "/api/v2/game-servers/window") -> if (sessions[url.queryParameter("session_key")] == null) error(401, 1226, "no session")
                        else html(servers.joinToString("") { "<a href='server://${it.id}'>${it.name}</a>" })
                    route("GET", "/pay/[^/]+") -> html("<a href='buy://gems100/99?type=consumable'>100 gems</a>")
                    route("POST", "/") -> {
                        events += String(Base64.decode(url.queryParameter("e"), Base64.DEFAULT))
                        json(mapOf("ok" to true))
                    }
                    route("POST", "/support/mobile") -> json(data.also { tickets += it })
                    user == null -> error(401, 1225, "Unauthorized")
                    route("GET", "/platforms/[^/]+/apps/[^/]+") -> json(gameData(user))
                    route("POST", "/platforms/[^/]+/apps/[^/]+/games/[^/]+/select-server") ->
                        select(user, servers.firstOrNull { it.id == (data["serverId"] as Double).toLong() })
                    route("POST", "/platforms/[^/]+/apps/[^/]+/games/[^/]+/select-server-by-external-id") ->
                        select(user, servers.firstOrNull { it.externalId == data["externalServerId"] })
                    route("POST", "/platforms/[^/]+/games/[^/]+/heartbeat") -> MockResponse().setResponseCode(204)
                    route("POST", "/platforms/[^/]+/game-users/[^/]+/level") ->
                        if (sessions[url.queryParameter("session_key")] != user) error(401, 1226, "bad session")
                        else MockResponse().setResponseCode(204).also { user.level = (data["level"] as Double).toInt() }
                    route("POST", "/platforms/[^/]+/game-users/[^/]+/nickname") ->
                        MockResponse().setResponseCode(204).also { user.nickname = data["nickname"] as String }
                    route("POST", "/platforms/[^/]+/apps/[^/]+/push_token") -> if ((data["game_user_id"] as Double?)?.toLong() != user.id) error(400, 1001, "wrong user")
                        else json(mapOf("ok" to true)).also { user.pushToken = data["token"] as String }
                    route("POST", "/platforms/[^/]+/apps/[^/]+/switch-lang") -> {
                        user.lang = data["lang"] as String
                        json(mapOf("lang" to user.lang, "translations" to (translations[user.lang] ?: emptyMap())))
                    }
                    route("GET", "/api/game-users/[^/]+/packs") -> json(listOf(mapOf("packId" to "gems100", "price" to mapOf("amount" to 0.99, "currency" to "USD"))))
                    route("POST", "/platforms/[^/]+/games/[^/]+/payments/sessions") -> {
                        val id = UUID.randomUUID().toString()
                        paymentSessions[id] = user
                        json(mapOf("id" to id, "url" to "https://core.$BASE/pay/$id"))
                    }
                    route("POST", "/payment-sessions/[^/]+/transactions") -> if (paymentSessions[seg[2]] != user) error(404, 1404, "No such session.")
                        else UUID.randomUUID().toString().let { json(mapOf("id" to it)).also { _ -> transactions[it] = data } }
                    route("POST", "/platforms/[^/]+/apps/[^/]+/payments/pingback") -> {
                        val purchase = (data["purchase_data"] as String?)?.let { gson.fromJson(it, Map::class.java) }
                        val transaction = transactions[data["transaction_id"]]
                        if (transaction == null || purchase?.get("purchaseState") != 0.0 || purchase["productId"] != transaction["sku"]) error(402, 1402, "Unpaid purchase.")
                        else MockResponse().setResponseCode(204).also { payments += data["transaction_id"] as String }
                    }
                    else -> error(404, 404, "not found")
                }
                "api.vk.com" -> {
                    // Every path on this host answers the same way, and an unknown token gives an
                    // empty response list, whereas the real VK API routes by method name and
                    // answers a bad token with an error object.
                    val vkUser = socialTokens[form["access_token"] ?: url.queryParameter("access_token")]?.second
                    json(mapOf("response" to listOfNotNull(vkUser)))
                }
                "id.twitch.tv" -> twitchCodes.remove(form["code"])?.takeIf { form["client_secret"] == "twitch-secret" }?.let { login ->
                    val token = UUID.randomUUID().toString()
                    // Every path on this host acts as the token endpoint, and only the code and
                    // client_secret are checked, whereas Twitch also requires client_id,
                    // grant_type and redirect_uri to match.
                    socialTokens[token] = "twitch:${login.hashCode()}" to mapOf("id" to "${login.hashCode()}", "login" to login, "display_name" to login.uppercase())
                    // Twitch's token response also carries expires_in, refresh_token and scope.
                    json(mapOf("access_token" to token, "token_type" to "bearer"))
                } ?: error(400, 400, "invalid code")
                "api.twitch.tv" -> socialTokens[bearer]?.let { json(mapOf("data" to listOf(it.second))) } ?: error(401, 401, "invalid token")
                else -> error(404, 404, "unknown host")
            }
        }
    }
}
