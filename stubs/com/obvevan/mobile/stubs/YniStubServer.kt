// Stand-in for the YNI HTTP API server, a host these machines lack: a small in-memory server with
// only the endpoints and fields that YniApiClient and YniRealtimeClient use. Its email service is
// a stand-in too: each code it "sends" is recorded and printed to this server's log.
package com.obvevan.mobile.stubs

import com.obvevan.mobile.ApiAccount
import com.obvevan.mobile.ApiAuthCapabilities
import com.obvevan.mobile.ApiCommentRequest
import com.obvevan.mobile.ApiComments
import com.obvevan.mobile.ApiContact
import com.obvevan.mobile.ApiContactsResponse
import com.obvevan.mobile.ApiConversation
import com.obvevan.mobile.ApiConversationsResponse
import com.obvevan.mobile.ApiCreateConversationRequest
import com.obvevan.mobile.ApiEmailChallenge
import com.obvevan.mobile.ApiEmailPolicy
import com.obvevan.mobile.ApiEmailRequest
import com.obvevan.mobile.ApiEmailVerification
import com.obvevan.mobile.ApiEmailVerifyRequest
import com.obvevan.mobile.ApiMessage
import com.obvevan.mobile.ApiMessagesResponse
import com.obvevan.mobile.ApiPublicUser
import com.obvevan.mobile.ApiRealtimeTicket
import com.obvevan.mobile.ApiRegisterRequest
import com.obvevan.mobile.ApiSaveContactRequest
import com.obvevan.mobile.ApiSendMessageRequest
import com.obvevan.mobile.ApiSession
import com.obvevan.mobile.ApiSignInRequest
import com.obvevan.mobile.ApiSocialCapabilities
import com.obvevan.mobile.ApiSocialComment
import com.obvevan.mobile.ApiSocialFeed
import com.obvevan.mobile.ApiSocialPost
import com.obvevan.mobile.ApiSocialPostRequest
import com.obvevan.mobile.ApiSurfaceCapabilities
import com.obvevan.mobile.SocialSurface
import com.obvevan.mobile.YniRealtimeEvent
import com.obvevan.mobile.socialAudiences
import com.obvevan.mobile.unicodeLength
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class StubFailure(val status: HttpStatusCode, val code: String) : Exception(code)

/**
 * Settings: emailVerification off makes auth capabilities say email verification is not
 * configured, and registration is refused; a surface key in textPostsOff has no text posts.
 */
class YniStubServer(
    var emailVerification: Boolean = true,
    var textPostsOff: Set<String> = emptySet(),
) {
    private class User(val account: ApiAccount, val passwordHash: String)
    private class Challenge(val email: String, val code: String, val expiresAt: Instant)
    private class Conversation(val id: String, val kind: String, val title: String, val members: List<String>) {
        val messages = mutableListOf<ApiMessage>()
    }
    private class Post(val id: String, val surface: String, val author: String, val body: String, val audience: String, val createdAt: String) {
        val likedBy = mutableSetOf<String>()
        val savedBy = mutableSetOf<String>()
        val comments = mutableListOf<ApiSocialComment>()
    }

    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }
    private val random = SecureRandom()
    private val lock = Any()
    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, String>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val verificationTokens = mutableMapOf<String, String>()
    private val contacts = mutableMapOf<String, MutableMap<String, ApiContact>>()
    private val conversations = mutableListOf<Conversation>()
    private val tickets = mutableMapOf<String, String>()
    private val sockets = mutableMapOf<String, MutableList<DefaultWebSocketServerSession>>()
    private val posts = mutableListOf<Post>()
    private var sequence = 0

    /** The email stand-in's outbox: (address, code), oldest first. */
    val sentCodes = mutableListOf<Pair<String, String>>()

    private var server: EmbeddedServer<*, *>? = null

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the API base URL. */
    fun start(port: Int = 0): String {
        val started = embeddedServer(CIO, configure = {
            connector {
                host = "127.0.0.1"
                this.port = port
            }
            // A restart on the same port may follow a stop at once.
            reuseAddress = true
        }) {
            install(ContentNegotiation) { json(json) }
            install(WebSockets)
            intercept(ApplicationCallPipeline.Call) {
                try {
                    proceed()
                } catch (failure: StubFailure) {
                    call.respondText("""{"error":"${failure.code}"}""", ContentType.Application.Json, failure.status)
                }
            }
            routing { routes(this) }
        }.start(wait = false)
        server = started
        val actual = runBlocking { started.engine.resolvedConnectors().first().port }
        return "http://127.0.0.1:$actual"
    }

    fun stop() {
        server?.stop(100, 1_000)
    }

    private fun nextId(prefix: String) = synchronized(lock) { "${prefix}_${++sequence}" }
    private fun newToken() = UUID.randomUUID().toString()
    private fun now() = Instant.now().toString()
    private fun hash(password: String) =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun fail(status: HttpStatusCode, code: String): Nothing = throw StubFailure(status, code)

    private fun token(call: ApplicationCall) = call.request.headers["Authorization"]?.removePrefix("Bearer ")

    private fun userId(call: ApplicationCall): String =
        synchronized(lock) { sessions[token(call)] } ?: fail(HttpStatusCode.Unauthorized, "unauthorized")

    private fun user(id: String) = users.first { it.account.id == id }

    private fun newSession(userId: String): ApiSession = synchronized(lock) {
        val token = newToken()
        sessions[token] = userId
        ApiSession(token, Instant.now().plus(Duration.ofDays(30)).toString(), user(userId).account)
    }

    /** The code expiry is ten minutes; a new code may be asked for after thirty seconds. */
    fun requestCode(email: String): ApiEmailChallenge {
        if (!emailVerification) fail(HttpStatusCode.ServiceUnavailable, "email_service_not_ready")
        val address = email.trim().lowercase()
        if (!address.contains('@')) fail(HttpStatusCode.BadRequest, "invalid_email")
        val code = (random.nextInt(900_000) + 100_000).toString()
        val id = newToken()
        val expiresAt = Instant.now().plus(Duration.ofMinutes(10))
        synchronized(lock) {
            challenges[id] = Challenge(address, code, expiresAt)
            sentCodes += address to code
        }
        println("[yni-stub email] code $code sent to $address")
        return ApiEmailChallenge(id, expiresAt.toString(), 30)
    }

    private fun verify(request: ApiEmailVerifyRequest): ApiEmailVerification = synchronized(lock) {
        val challenge = challenges[request.challengeId]
        if (challenge == null || challenge.email != request.email.trim().lowercase() || challenge.code != request.code) {
            fail(HttpStatusCode.BadRequest, "otp_invalid")
        }
        if (challenge.expiresAt.isBefore(Instant.now())) fail(HttpStatusCode.BadRequest, "otp_expired")
        challenges.remove(request.challengeId)
        val token = newToken()
        verificationTokens[token] = challenge.email
        ApiEmailVerification(true, token)
    }

    private fun register(request: ApiRegisterRequest): ApiSession {
        if (!emailVerification) fail(HttpStatusCode.ServiceUnavailable, "email_service_not_ready")
        val email = request.email.trim().lowercase()
        if (!request.username.matches(Regex("[a-z_][a-z0-9_]{3,31}")) || request.password.isEmpty()) {
            fail(HttpStatusCode.BadRequest, "invalid_details")
        }
        val id = synchronized(lock) {
            if (verificationTokens[request.verificationToken] != email) fail(HttpStatusCode.BadRequest, "email_not_verified")
            if (users.any { it.account.username == request.username || it.account.email == email }) {
                fail(HttpStatusCode.Conflict, "already_in_use")
            }
            verificationTokens.remove(request.verificationToken)
            val id = nextId("u")
            val account = ApiAccount(id, "YNI%08d".format(users.size + 1), request.username, email, request.displayName.trim(), request.preferredLanguage)
            users += User(account, hash(request.password))
            id
        }
        return newSession(id)
    }

    private fun signIn(request: ApiSignInRequest): ApiSession {
        val identifier = request.identifier.trim().removePrefix("@").lowercase()
        val found = synchronized(lock) {
            users.firstOrNull {
                (it.account.yniId.lowercase() == identifier || it.account.username == identifier || it.account.email == identifier) &&
                    it.passwordHash == hash(request.password)
            }
        } ?: fail(HttpStatusCode.Unauthorized, "invalid_credentials")
        return newSession(found.account.id)
    }

    private fun conversationFor(caller: String, id: String?): Conversation = synchronized(lock) {
        val conversation = conversations.firstOrNull { it.id == id } ?: fail(HttpStatusCode.NotFound, "not_found")
        if (caller !in conversation.members) fail(HttpStatusCode.Forbidden, "not_a_member")
        conversation
    }

    private fun Conversation.seenBy(caller: String) = ApiConversation(
        id = id,
        kind = kind,
        title = title,
        role = if (members.first() == caller) "owner" else "member",
        memberUserIds = members,
    )

    private fun surfaceOf(path: String?): SocialSurface =
        SocialSurface.entries.firstOrNull { it.apiPath == path } ?: fail(HttpStatusCode.NotFound, "not_found")

    /** A private post is seen by its author only. */
    private fun Post.visibleTo(caller: String) = audience != "private" || author == caller

    private fun visiblePost(caller: String, id: String?): Post = synchronized(lock) {
        posts.firstOrNull { it.id == id && it.visibleTo(caller) }
            ?: fail(HttpStatusCode.NotFound, "not_found")
    }

    private fun Post.seenBy(caller: String) =
        ApiSocialPost(id, surface, body, audience, createdAt, caller in likedBy, caller in savedBy)

    private fun routes(routing: io.ktor.server.routing.Routing) = with(routing) {
        get("/v1/auth/capabilities") {
            call.respond(ApiAuthCapabilities(ApiEmailPolicy(required = true, configured = emailVerification)))
        }
        post("/v1/auth/otp/email/request") { call.respond(requestCode(call.receive<ApiEmailRequest>().email)) }
        post("/v1/auth/otp/email/verify") { call.respond(verify(call.receive())) }
        post("/v1/auth/register") { call.respond(register(call.receive())) }
        post("/v1/auth/sign-in") { call.respond(signIn(call.receive())) }
        get("/v1/auth/me") {
            val id = userId(call)
            call.respond(synchronized(lock) { user(id).account })
        }
        post("/v1/auth/session/rotate") {
            val id = userId(call)
            synchronized(lock) { sessions.values.remove(id) }
            call.respond(newSession(id))
        }
        post("/v1/auth/logout") {
            userId(call)
            synchronized(lock) { sessions.remove(token(call)) }
            call.respondText("{}", ContentType.Application.Json)
        }

        get("/v1/identity/users/{username}") {
            userId(call)
            val name = call.parameters["username"]
            val found = synchronized(lock) { users.firstOrNull { it.account.username == name } }
                ?: fail(HttpStatusCode.NotFound, "user_not_found")
            call.respond(ApiPublicUser(found.account.id, found.account.username, found.account.displayName))
        }

        get("/v1/communication/contacts") {
            val id = userId(call)
            call.respond(ApiContactsResponse(synchronized(lock) { contacts[id]?.values?.toList().orEmpty() }))
        }
        post("/v1/communication/contacts") {
            val id = userId(call)
            val request = call.receive<ApiSaveContactRequest>()
            synchronized(lock) {
                if (users.none { it.account.id == request.userId }) fail(HttpStatusCode.NotFound, "user_not_found")
                contacts.getOrPut(id) { linkedMapOf() }[request.userId] =
                    ApiContact(request.userId, request.alias, request.favorite, request.blocked)
            }
            call.respondText("{}", ContentType.Application.Json)
        }
        post("/v1/communication/conversations") {
            val id = userId(call)
            val request = call.receive<ApiCreateConversationRequest>()
            val members = (listOf(id) + request.memberUserIds).distinct()
            val conversation = synchronized(lock) {
                if (request.memberUserIds.any { member -> users.none { it.account.id == member } }) {
                    fail(HttpStatusCode.NotFound, "user_not_found")
                }
                if (request.kind == "direct" && members.size != 2) fail(HttpStatusCode.BadRequest, "direct_needs_one_peer")
                conversations.firstOrNull { request.kind == "direct" && it.kind == "direct" && it.members.toSet() == members.toSet() }
                    ?: Conversation(nextId("c"), request.kind, request.title, members).also { conversations += it }
            }
            call.respond(conversation.seenBy(id))
        }
        get("/v1/communication/conversations") {
            val id = userId(call)
            val list = synchronized(lock) { conversations.filter { id in it.members }.map { it.seenBy(id) } }
            call.respond(ApiConversationsResponse(list))
        }
        get("/v1/communication/conversations/{id}/messages") {
            val conversation = conversationFor(userId(call), call.parameters["id"])
            call.respond(ApiMessagesResponse(synchronized(lock) { conversation.messages.toList() }))
        }
        post("/v1/communication/conversations/{id}/messages") {
            val sender = userId(call)
            val conversation = conversationFor(sender, call.parameters["id"])
            val request = call.receive<ApiSendMessageRequest>()
            if (request.body.isBlank()) fail(HttpStatusCode.BadRequest, "empty_message")
            val message = ApiMessage(nextId("m"), conversation.id, sender, request.kind, request.body, now())
            val receivers = synchronized(lock) {
                conversation.messages += message
                conversation.members.flatMap { sockets[it].orEmpty() }
            }
            val event = json.encodeToString(
                YniRealtimeEvent.serializer(),
                YniRealtimeEvent("message.created", json.encodeToJsonElement(ApiMessage.serializer(), message)),
            )
            receivers.forEach { runCatching { it.send(Frame.Text(event)) } }
            call.respond(message)
        }
        post("/v1/communication/realtime-ticket") {
            val id = userId(call)
            val ticket = newToken()
            synchronized(lock) { tickets[ticket] = id }
            call.respond(ApiRealtimeTicket(ticket, 60))
        }
        webSocket("/v1/communication/realtime") {
            // A ticket opens one socket only.
            val id = synchronized(lock) { tickets.remove(call.request.queryParameters["ticket"]) }
            if (id == null) {
                close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "invalid_ticket"))
                return@webSocket
            }
            synchronized(lock) { sockets.getOrPut(id) { mutableListOf() } += this }
            try {
                incoming.consumeEach { }
            } finally {
                synchronized(lock) { sockets[id]?.remove(this) }
            }
        }

        get("/v1/social/capabilities") {
            userId(call)
            call.respond(ApiSocialCapabilities(SocialSurface.entries.associate { it.key to ApiSurfaceCapabilities(it.key !in textPostsOff) }))
        }
        get("/v1/social/{surface}/feed") {
            val caller = userId(call)
            val surface = surfaceOf(call.parameters["surface"])
            val mode = call.request.queryParameters["mode"] ?: "latest"
            val query = call.request.queryParameters["q"].orEmpty().trim()
            val feed = synchronized(lock) {
                val following = contacts[caller]?.keys.orEmpty()
                posts.asReversed()
                    .filter { it.surface == surface.key && it.visibleTo(caller) }
                    .filter {
                        when (mode) {
                            "latest" -> true
                            "following" -> it.author in following
                            "saved" -> caller in it.savedBy
                            else -> fail(HttpStatusCode.BadRequest, "invalid_mode")
                        }
                    }
                    .filter { it.body.contains(query, ignoreCase = true) }
                    .map { it.seenBy(caller) }
            }
            call.respond(ApiSocialFeed(surface.key, feed))
        }
        post("/v1/social/{surface}/posts") {
            val caller = userId(call)
            val surface = surfaceOf(call.parameters["surface"])
            val request = call.receive<ApiSocialPostRequest>()
            if (surface.key in textPostsOff) fail(HttpStatusCode.ServiceUnavailable, "social_service_not_ready")
            if (request.body.isBlank() || request.body.unicodeLength() > surface.maxLength || request.audience !in socialAudiences) {
                fail(HttpStatusCode.BadRequest, "invalid_post")
            }
            val post = Post(nextId("p"), surface.key, caller, request.body.trim(), request.audience, now())
            synchronized(lock) { posts += post }
            call.respond(post.seenBy(caller))
        }
        post("/v1/social/posts/{id}/{action}") {
            val caller = userId(call)
            val post = visiblePost(caller, call.parameters["id"])
            synchronized(lock) {
                when (call.parameters["action"]) {
                    "like" -> post.likedBy += caller
                    "unlike" -> post.likedBy -= caller
                    "save" -> post.savedBy += caller
                    "unsave" -> post.savedBy -= caller
                    else -> fail(HttpStatusCode.NotFound, "not_found")
                }
            }
            call.respond(post.seenBy(caller))
        }
        get("/v1/social/posts/{id}/comments") {
            val post = visiblePost(userId(call), call.parameters["id"])
            call.respond(ApiComments(synchronized(lock) { post.comments.toList() }))
        }
        post("/v1/social/posts/{id}/comments") {
            val caller = userId(call)
            val post = visiblePost(caller, call.parameters["id"])
            val body = call.receive<ApiCommentRequest>().body.trim()
            if (body.isEmpty()) fail(HttpStatusCode.BadRequest, "empty_comment")
            val comment = ApiSocialComment(nextId("k"), caller, body)
            synchronized(lock) { post.comments += comment }
            call.respond(comment)
        }
    }
}

/**
 * Starts the stub alone. Settings (system properties): yni.stub.port (8080),
 * yni.stub.emailVerification (true), yni.stub.textPostsOff (surface keys, comma-separated).
 */
fun main() {
    val stub = YniStubServer(
        emailVerification = System.getProperty("yni.stub.emailVerification", "true").toBoolean(),
        textPostsOff = System.getProperty("yni.stub.textPostsOff", "").split(',').map(String::trim).filter(String::isNotEmpty).toSet(),
    )
    println("YNI stub API server at ${stub.start(System.getProperty("yni.stub.port", "8080").toInt())}")
    Thread.currentThread().join()
}
