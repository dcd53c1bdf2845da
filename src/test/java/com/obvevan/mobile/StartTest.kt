/*
 * Checks what MainActivity shows at start, depending on the kept token and the server. With no
 * token it shows sign-in. A valid token is rotated and opens home, a refused token is dropped, and
 * an unreachable server shows the error with "Try again".
 */
package com.obvevan.mobile

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** MainActivity restores a kept session, or shows sign-in or the error. */
class StartTest : AppHarness() {
    @Test
    fun withoutKeptTokenShowsSignIn() {
        launch()
        waitFor("Sign in")
        compose.onNodeWithContentDescription("YNI").assertExists()
        compose.onNodeWithText("Yni ID, username or email").assertExists()
        compose.onNodeWithText("Password").assertExists()
    }

    @Test
    fun keptTokenIsRotatedAndOpensHome() = runBlocking {
        val (_, session) = stub.newAccount(baseUrl, "alice")
        launch(session.token)
        waitFor("Chats")
        val rotated = store().readToken()!!
        // The app keeps a new token. The old token is then refused with 401, while the new one
        // works.
        assertNotEquals(session.token, rotated)
        val api = YniApiClient(YniEnvironment(baseUrl, baseUrl))
        api.setSessionToken(session.token)
        assertEquals(401, runCatching { api.me() }.exceptionOrNull().let { (it as YniApiException).status })
        api.setSessionToken(rotated)
        assertEquals("alice", api.me().username)
    }

    @Test
    fun refusedTokenShowsSignInAndIsForgotten() {
        // The stub does not know this token, so the restore gets a 401 and the store is cleared.
        launch("stale-token")
        waitFor("Sign in")
        assertNull(store().readToken())
    }

    @Test
    fun otherFailureShowsTheErrorAndTryAgainRestores() {
        val (_, session) = stub.newAccount(baseUrl, "alice")
        stub.stop()
        launch(session.token)
        waitFor("Could not connect to this service. Your unsent content is kept here.")
        stub.start(baseUrl.substringAfterLast(':').toInt())
        compose.onNodeWithText("Try again").performClick()
        waitFor("Chats")
    }
}
