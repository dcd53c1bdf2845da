/*
 * Drives the account flows of MainActivity through Compose UI tests against the stub server from
 * AppHarness. Each test starts the activity, fills fields by their visible labels and waits for
 * text to appear. Results are checked on screen, or by reading the kept token from the session
 * store and calling me() with a fresh YniApiClient.
 */
package com.obvevan.mobile

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-in, password recovery, registration, home and sign-out through MainActivity. */
class AccountTest : AppHarness() {
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Launches with no kept token, so the sign-in form appears. It clicks without waiting for a
     * result, and each caller waits for the outcome it expects.
     */
    private fun signInAs(login: String, password: String) {
        launch()
        waitFor("Sign in")
        type("Yni ID, username or email", login)
        type("Password", password)
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInByEmailOpensHomeAndKeepsTheToken() = runBlocking {
        stub.newAccount(baseUrl, "alice")
        signInAs("alice@mail.example", PASSWORD)
        waitFor("Chats")
        // A separate client proves that the token kept on the device works outside the app.
        val api = YniApiClient(YniEnvironment(baseUrl, baseUrl))
        api.setSessionToken(store().readToken())
        assertEquals("alice", api.me().username)
    }

    @Test
    fun refusedSignInShowsTheMessageAndKeepsTheForm() {
        stub.newAccount(baseUrl, "alice")
        signInAs("alice", "wrong")
        waitFor("Sign-in failed or your session has ended. Please sign in again.")
        // The typed login is still on screen, which shows the form was not reset after the
        // refusal.
        compose.onNodeWithText("alice").assertExists()
        compose.onNodeWithText("Sign in").assertIsEnabled()
    }

    @Test
    fun blankLoginOrEmptyPasswordKeepsSignInDisabled() {
        launch()
        waitFor("Sign in")
        // A login made only of spaces counts as blank, so the button stays disabled even with a
        // valid password.
        type("Yni ID, username or email", "   ")
        type("Password", PASSWORD)
        compose.onNodeWithText("Sign in").assertIsNotEnabled()
    }

    @Test
    fun forgotPasswordOpensTheRecoveryPage() {
        launch()
        waitFor("Sign in")
        compose.onNodeWithText("Forgot password?").performClick()
        // Robolectric records the started activity instead of opening it, so the test can read the
        // intent's URL.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://account.example/auth/recover", opened.dataString)
    }

    private fun requestCodeAsCarol() {
        launch()
        waitFor("Sign in")
        compose.onNodeWithText("Create a Yni ID").performClick()
        type("Full name", "Carol Example")
        type("Username", "carol")
        type("Email", "carol@mail.example")
        type("Password", PASSWORD)
        type("Confirm password", PASSWORD)
        compose.onNodeWithText("Send verification code").performClick()
        waitFor("6-digit email code")
        // Right after sending, the resend button shows a countdown and is disabled. It is matched
        // by substring because its text includes the remaining time.
        compose.onNodeWithText("Resend code in", substring = true).assertIsNotEnabled()
        // onNode fails if more than one node matches, so the form must have exactly one toggleable
        // control.
        compose.onNode(isToggleable()).performClick()
    }

    @Test
    fun registerVerifiesTheEmailAndOpensHome() = runBlocking {
        requestCodeAsCarol()
        // single() also checks that exactly one code was sent in this test. The pair's second
        // element is the code.
        type("6-digit email code", stub.sentCodes.single().second)
        compose.onNodeWithText("Create account").performClick()
        waitFor("Chats")
        val api = YniApiClient(YniEnvironment(baseUrl, baseUrl))
        api.setSessionToken(store().readToken())
        assertEquals("Carol Example", api.me().displayName)
    }

    @Test
    fun wrongCodeIsRefused() {
        requestCodeAsCarol()
        type("6-digit email code", "000000")
        compose.onNodeWithText("Create account").performClick()
        waitFor("Service request failed (400)")
        compose.onNodeWithText("Create account").assertIsEnabled()
        // No token is kept after a refused registration.
        assertNull(store().readToken())
    }

    @Test
    fun homeTabsListTheirModules() {
        launchSignedIn()
        // Each module is scrolled into view before its subtitle is checked, because the lazy list
        // composes only items near the visible area.
        YniRootTab.entries.forEach { tab ->
            compose.onNodeWithText(AndroidAppSpec.rootTabs[tab.ordinal]).performClick()
            YniModuleRegistry.forTab(tab).forEach { module ->
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(module.title))
                compose.onNodeWithText(module.subtitle).assertExists()
            }
        }
    }

    @Test
    fun signOutReturnsToSignInAndForgetsTheToken() {
        launchSignedIn()
        compose.onNodeWithText("Me").performClick()
        // "Name alice" is the display name that newAccount registers for the username alice.
        compose.onNodeWithText("Name alice").assertExists()
        compose.onNodeWithText("@alice").assertExists()
        compose.onNodeWithText("Sign out").performClick()
        waitFor("Sign in")
        assertNull(store().readToken())
    }
}
