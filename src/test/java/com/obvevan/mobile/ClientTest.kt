/*
 * Checks YniApiClient and YniRealtimeClient directly against the stub server, without the UI. Most
 * tests register accounts through newAccount, which returns a signed-in client with its session.
 * They then assert on the values returned, or on the status or code of a YniApiException caught by
 * the failure helper.
 */
package com.obvevan.mobile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** YniApiClient and YniRealtimeClient against the stub server. */
class ClientTest : AppHarness() {
    /**
     * Returns the thrown error, or null on success. Callers cast the result to YniApiException, so
     * an error of another type fails the test with a ClassCastException.
     */
    private fun failure(block: suspend () -> Unit): Throwable? = runBlocking { runCatching { block() }.exceptionOrNull() }

    @Test
    fun meReturnsTheSignedInAccount() = runBlocking {
        val (api, session) = stub.newAccount(baseUrl, "alice")
        assertEquals(session.account, api.me())
        assertEquals("alice@mail.example", api.me().email)
    }

    @Test
    fun findUserNormalisesTheNameAndSays404ForNone() = runBlocking {
        val (api, _) = stub.newAccount(baseUrl, "alice")
        val bob = stub.newAccount(baseUrl, "bob_1").second.account
        // " @Bob_1 " finds the user named "bob_1", so surrounding spaces, the leading @ and letter
        // case do not block the lookup.
        assertEquals(ApiPublicUser(bob.id, "bob_1", "Name bob_1"), api.findUser(" @Bob_1 "))
        assertEquals(404, (failure { api.findUser("nobody") } as YniApiException).status)
    }

    @Test
    fun findUserRefusesABadNameBeforeAnyRequest() {
        // Nothing listens on this host, so a request would fail with an I/O error instead.
        val offline = YniApiClient(YniEnvironment("http://127.0.0.1:1", ""))
        // Each of these three names must throw IllegalArgumentException rather than the connection
        // error from the unused port.
        listOf("abc", "1alice", "al ice").forEach { assertTrue(failure { offline.findUser(it) } is IllegalArgumentException) }
    }

    @Test
    fun saveContactUpsertsTheListedContact() = runBlocking {
        val (api, _) = stub.newAccount(baseUrl, "alice")
        val bob = stub.newAccount(baseUrl, "bob_1").second.account
        api.saveContact(bob.id, alias = "Bobby", favorite = true)
        api.saveContact(bob.id, alias = "Rob")
        // The second save replaces the first, so a single contact remains and it carries the later
        // alias.
        assertEquals(listOf(ApiContact(bob.id, "Rob")), api.contacts())
    }

    @Test
    fun directConversationIsReusedAndListedForItsMembersOnly() = runBlocking {
        val (alice, a) = stub.newAccount(baseUrl, "alice")
        val (bob, b) = stub.newAccount(baseUrl, "bob_1")
        val (carol, _) = stub.newAccount(baseUrl, "carol")
        val created = alice.createDirectConversation(b.account.id)
        assertEquals(setOf(a.account.id, b.account.id), created.memberUserIds.toSet())
        // When Bob opens a direct conversation with Alice, he gets back the one Alice created
        // rather than a new one.
        assertEquals(created.id, bob.createDirectConversation(a.account.id).id)
        assertEquals(listOf(created.id), bob.conversations().map { it.id })
        assertTrue(carol.conversations().isEmpty())
    }

    @Test
    fun sentTextIsListedForMembersOnly() = runBlocking {
        val (alice, a) = stub.newAccount(baseUrl, "alice")
        val (bob, b) = stub.newAccount(baseUrl, "bob_1")
        val (carol, _) = stub.newAccount(baseUrl, "carol")
        val conversation = alice.createDirectConversation(b.account.id)
        val sent = alice.sendText(conversation.id, "hello bob")
        assertEquals(a.account.id, sent.senderUserId)
        assertEquals(listOf(sent), bob.messages(conversation.id).messages)
        // A user who is not a member of the conversation gets 403 when reading its messages.
        assertEquals(403, (failure { carol.messages(conversation.id) } as YniApiException).status)
    }

    @Test
    fun realtimeEventsDeliverASentMessage() = runBlocking {
        val (alice, _) = stub.newAccount(baseUrl, "alice")
        val (bob, b) = stub.newAccount(baseUrl, "bob_1")
        val conversation = alice.createDirectConversation(b.account.id)
        // Collects on the IO dispatcher so the socket does not block runBlocking's thread. first()
        // takes one event and then stops collecting.
        val event = async(Dispatchers.IO) { YniRealtimeClient(YniEnvironment(baseUrl, baseUrl), bob).events().first() }
        withTimeout(15_000) {
            // Sent until Bob's socket is open and the first one reaches him.
            while (!event.isCompleted) {
                alice.sendText(conversation.id, "ping")
                delay(200)
            }
        }
        assertEquals("message.created", event.await().type)
        // The event data is checked as JSON text containing the message body.
        assertTrue(event.await().data.toString().contains("\"body\":\"ping\""))
    }

    @Test
    fun registrationIsRefusedUnlessEmailVerificationIsReady() {
        val api = YniApiClient(YniEnvironment(baseUrl, baseUrl))
        // An empty verification token is refused before any request is made.
        assertTrue(failure { api.register(RegisterRequest("dave", "d@mail.example", PASSWORD, "Dave", verificationToken = "")) } is IllegalArgumentException)
        // With email verification turned off on the stub, both requesting a code and registering
        // fail with the code email_service_not_ready.
        stub.emailVerification = false
        for (call in listOf<suspend () -> Unit>(
            { api.requestEmailCode("d@mail.example") },
            { api.register(RegisterRequest("dave", "d@mail.example", PASSWORD, "Dave", verificationToken = "token")) },
        )) {
            assertEquals("email_service_not_ready", (failure(call) as YniApiException).code)
        }
    }

    @Test
    fun failedSignInKeepsThePreviousToken() = runBlocking {
        val (api, session) = stub.newAccount(baseUrl, "alice")
        assertEquals(401, (failure { api.signIn("alice", "wrong") } as YniApiException).status)
        // After a refused sign-in, the client still holds the earlier token and me() still works.
        assertEquals(session.token, api.sessionToken())
        assertEquals("alice", api.me().username)
    }

    @Test
    fun userMessageFollowsCodeThenStatus() {
        val cases = mapOf(
            YniApiException(503, "email_service_not_ready") to "Email verification is not available on the server yet. Your account was not created.",
            YniApiException(503, "wrong_feed") to "This feed needs a server update. Publishing is unavailable.",
            YniApiException(400, "otp_expired") to "This code has expired. Request a new code.",
            YniApiException(400, "otp_invalid") to "This code is not valid. Check the code and try again.",
            YniApiException(401, "") to "Sign-in failed or your session has ended. Please sign in again.",
            YniApiException(409, "") to "This Yni ID or email is already in use.",
            YniApiException(429, "") to "Too many requests. Please wait before trying again.",
            YniApiException(404, "") to "This service is not available on the server yet.",
            YniApiException(400, "") to "Check your details and try again.",
            YniApiException(500, "") to "Could not connect to this service. Your unsent content is kept here.",
            IllegalStateException() to "Could not connect to this service. Your unsent content is kept here.",
        )
        // The table shows the error code taking priority over the status. A 500 and a non-API
        // exception both get the connection message.
        cases.forEach { (error, message) -> assertEquals(message, error.userMessage()) }
    }

    @Test
    fun unicodeLengthCountsCodePoints() {
        // A surrogate pair counts as one code point, so "a" plus the pair gives 2.
        assertEquals(2, "a\uD83D\uDE00".unicodeLength())
        // A lone high surrogate followed by "a" counts as two code points.
        assertEquals(2, "\uD83Da".unicodeLength())
    }
}
