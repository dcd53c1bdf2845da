/*
 * Wraps a Ktor HttpClient to call a REST API under environment.apiBaseUrl for sign-in,
 * registration, contacts, conversations, messages and social posts. The client keeps one mutable
 * bearer token. signIn, register and rotateSession store the token from the returned session,
 * setSessionToken sets it directly, and logout clears it. Every call routed through auth sends
 * that token. Registration and email-code requests first run requireRegistrationReady, and
 * publishPost first runs requireSocialReady; both throw YniApiException 503 when the server's
 * capabilities report the feature as unavailable. Argument checks made with require throw
 * IllegalArgumentException before any request is sent.
 */
package com.obvevan.mobile

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.random.Random

/** The audiences a social post may have, in the order the composer offers them. */
val socialAudiences = listOf("public", "followers", "friends", "close_friends", "private")

/** The social feed modes, in the order the feed header offers them. */
val socialFeedModes = listOf("latest", "following", "saved")

class YniApiClient(
    private val environment: YniEnvironment,
    private val http: HttpClient = createPlatformHttpClient(),
) {
    // While this is null, auth adds no header, so requests go out unauthenticated.
    private var token: String? = null

    fun setSessionToken(value: String?) {
        token = value
    }

    fun sessionToken(): String? = token

    suspend fun signIn(identifier: String, password: String): ApiSession {
        val session = http.post("${environment.apiBaseUrl}/v1/auth/sign-in") {
            contentType(ContentType.Application.Json)
            setBody(ApiSignInRequest(identifier, password))
        }.body<ApiSession>()
        // Storing the token here is what makes every later call that uses auth act as this
        // session.
        token = session.token
        return session
    }

    suspend fun register(request: RegisterRequest): ApiSession {
        // This local check comes first, so a request without a verification token never reaches
        // the network, not even the capabilities check.
        if (request.verificationToken.isBlank()) {
            throw IllegalArgumentException("Verify your email first.")
        }
        requireRegistrationReady()
        val session = http.post("${environment.apiBaseUrl}/v1/auth/register") {
            contentType(ContentType.Application.Json)
            setBody(ApiRegisterRequest(
                username = request.username,
                email = request.email,
                password = request.password,
                displayName = request.displayName,
                preferredLanguage = request.preferredLanguage,
                verificationToken = request.verificationToken,
            ))
        }.body<ApiSession>()
        token = session.token
        return session
    }

    suspend fun me(): ApiAccount = http.get("${environment.apiBaseUrl}/v1/auth/me") { auth(this) }.body()

    suspend fun rotateSession(): ApiSession {
        val session = http.post("${environment.apiBaseUrl}/v1/auth/session/rotate") { auth(this) }.body<ApiSession>()
        token = session.token
        return session
    }

    suspend fun logout() {
        try {
            http.post("${environment.apiBaseUrl}/v1/auth/logout") { auth(this) }
        } finally {
            // The finally block clears the token even when the logout request throws; the
            // exception still propagates to the caller.
            token = null
        }
    }

    suspend fun findUser(username: String): ApiPublicUser {
        // For example, "  @Alice_01 " becomes "alice_01". Only one leading @ is removed, so
        // "@@bob1" keeps one @ and fails the pattern.
        val normalized = username.trim().removePrefix("@").lowercase()
        // The first character must be a letter or underscore, followed by 3 to 31 more characters,
        // giving 4 to 32 in total. "abc" fails and throws IllegalArgumentException.
        require(normalized.matches(Regex("[a-z_][a-z0-9_]{3,31}")))
        return http.get("${environment.apiBaseUrl}/v1/identity/users/$normalized") { auth(this) }.body()
    }

    suspend fun contacts(): List<ApiContact> =
        http.get("${environment.apiBaseUrl}/v1/communication/contacts") { auth(this) }.body<ApiContactsResponse>().contacts

    suspend fun saveContact(userId: String, alias: String = "", favorite: Boolean = false, blocked: Boolean = false) {
        http.post("${environment.apiBaseUrl}/v1/communication/contacts") {
            auth(this)
            contentType(ContentType.Application.Json)
            setBody(ApiSaveContactRequest(
                userId = userId,
                alias = alias,
                favorite = favorite,
                blocked = blocked,
            ))
        }
    }

    suspend fun createDirectConversation(userId: String): ApiConversation =
        http.post("${environment.apiBaseUrl}/v1/communication/conversations") {
            auth(this)
            contentType(ContentType.Application.Json)
            setBody(ApiCreateConversationRequest(
                kind = "direct",
                memberUserIds = listOf(userId),
            ))
        }.body()

    suspend fun conversations(): List<ApiConversation> =
        http.get("${environment.apiBaseUrl}/v1/communication/conversations") { auth(this) }
            .body<ApiConversationsResponse>().conversations

    suspend fun messages(conversationId: String): ApiMessagesResponse =
        http.get("${environment.apiBaseUrl}/v1/communication/conversations/$conversationId/messages") { auth(this) }.body()

    suspend fun sendText(conversationId: String, body: String): ApiMessage =
        http.post("${environment.apiBaseUrl}/v1/communication/conversations/$conversationId/messages") {
            auth(this)
            contentType(ContentType.Application.Json)
            // A fresh id is drawn on every call, so retrying sendText with the same body sends a
            // different clientMessageId.
            setBody(ApiSendMessageRequest(body = body, clientMessageId = randomClientMessageId()))
        }.body()

    suspend fun realtimeTicket(): ApiRealtimeTicket =
        http.post("${environment.apiBaseUrl}/v1/communication/realtime-ticket") {
            auth(this)
            contentType(ContentType.Application.Json)
            // Sends an empty JSON object as the body, with a JSON content type.
            setBody("{}")
        }.body()

    suspend fun requireRegistrationReady() {
        val capabilities = http.get("${environment.apiBaseUrl}/v1/auth/capabilities").body<ApiAuthCapabilities>()
        val verification = capabilities.emailVerification
        // Both flags must be exactly true. A missing emailVerification block, or a null or false
        // flag, all count as not ready.
        if (verification?.required != true || verification.configured != true) {
            throw YniApiException(503, "email_service_not_ready")
        }
    }

    suspend fun requestEmailCode(email: String): ApiEmailChallenge {
        requireRegistrationReady()
        return http.post("${environment.apiBaseUrl}/v1/auth/otp/email/request") {
            contentType(ContentType.Application.Json)
            setBody(ApiEmailRequest(email.trim().lowercase()))
        }.body()
    }

    suspend fun verifyEmailCode(challenge: String, email: String, code: String): ApiEmailVerification {
        return http.post("${environment.apiBaseUrl}/v1/auth/otp/email/verify") {
            contentType(ContentType.Application.Json)
            setBody(ApiEmailVerifyRequest(challenge, email.trim().lowercase(), code))
        }.body()
    }

    suspend fun requireSocialReady(surface: SocialSurface) {
        val capabilities = http.get("${environment.apiBaseUrl}/v1/social/capabilities") { auth(this) }
            .body<ApiSocialCapabilities>()
        // A surface missing from the map yields null, which fails the check below just like
        // textPosts being false.
        val current = capabilities.surfaces[surface.key]
        if (current?.textPosts != true) throw YniApiException(503, "social_service_not_ready")
    }

    suspend fun socialFeed(surface: SocialSurface, mode: String = "latest", query: String = ""): ApiSocialFeed {
        // mode must be latest, following or saved. The query is sent as q even when it is empty.
        require(mode in socialFeedModes)
        val feed = http.get("${environment.apiBaseUrl}/v1/social/${surface.apiPath}/feed") {
            auth(this)
            parameter("mode", mode)
            parameter("q", query)
        }.body<ApiSocialFeed>()
        // The feed and every post in it must belong to the requested surface.
        if (feed.surface != surface.key || feed.posts.any { it.surface != surface.key }) {
            throw YniApiException(503, "wrong_feed")
        }
        // An empty posts list passes the per-post check, since any is false on an empty list, so
        // only feed.surface is compared.
        return feed
    }

    suspend fun publishPost(surface: SocialSurface, body: String, audience: String): ApiSocialPost {
        require(body.isNotBlank() && body.unicodeLength() <= surface.maxLength)
        require(audience in socialAudiences)
        // This readiness check runs after the local checks, so invalid input never costs a
        // capabilities request.
        requireSocialReady(surface)
        return http.post("${environment.apiBaseUrl}/v1/social/${surface.apiPath}/posts") {
            auth(this)
            contentType(ContentType.Application.Json)
            setBody(ApiSocialPostRequest(body.trim(), audience))
        }.body()
    }

    suspend fun postAction(id: String, action: String) {
        // The action becomes the last path segment, so only these four values can form a URL.
        require(action in listOf("like", "unlike", "save", "unsave"))
        http.post("${environment.apiBaseUrl}/v1/social/posts/$id/$action") {
            auth(this)
            contentType(ContentType.Application.Json)
            setBody("{}")
        }
    }

    suspend fun comments(id: String): List<ApiSocialComment> =
        http.get("${environment.apiBaseUrl}/v1/social/posts/$id/comments") { auth(this) }
            .body<ApiComments>().comments

    suspend fun reply(id: String, body: String): ApiSocialComment {
        // Replies use a fixed 4000 limit rather than a per-surface maximum, and as in publishPost
        // the length is measured before trimming.
        require(body.isNotBlank() && body.unicodeLength() <= 4000)
        return http.post("${environment.apiBaseUrl}/v1/social/posts/$id/comments") {
            auth(this)
            contentType(ContentType.Application.Json)
            setBody(ApiCommentRequest(body.trim()))
        }.body()
    }

    private fun auth(builder: HttpRequestBuilder) {
        // Produces a header of the form "Authorization: Bearer <token>" and leaves the request
        // unchanged when the token is null.
        token?.let { builder.header(HttpHeaders.Authorization, "Bearer $it") }
    }

    private fun randomClientMessageId(): String {
        // The value is signed hexadecimal of varying length. For example, -1 gives "-1", producing
        // "yni-mobile--1".
        val value = Random.nextLong().toString(16)
        return "yni-mobile-$value"
    }
}
