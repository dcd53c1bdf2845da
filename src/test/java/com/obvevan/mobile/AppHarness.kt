/*
 * Provides the shared Robolectric setup for the UI and client tests. Before each test it installs
 * the in-memory keystore provider, starts a stub API server and points the app at it through the
 * yni.apiBaseUrl property that configuredEnvironment reads. After each test it stops the server
 * and clears the property. Helpers launch MainActivity with an optional kept token and wait for
 * text to appear.
 */
package com.obvevan.mobile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obvevan.mobile.stubs.AndroidKeyStoreStub
import com.obvevan.mobile.stubs.YniStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

const val PASSWORD = "Str0ng!Passw0rd"

/** Registers an account through YniApiClient, reading the code from the stub's email outbox. */
fun YniStubServer.newAccount(baseUrl: String, username: String): Pair<YniApiClient, ApiSession> = runBlocking {
    val api = YniApiClient(YniEnvironment(baseUrl, baseUrl))
    val email = "$username@mail.example"
    val challenge = api.requestEmailCode(email)
    // last() is the code the stub sent for this request. The pair's second element is the code,
    // and verifying it gives the token that registration requires.
    val token = api.verifyEmailCode(challenge.id, email, sentCodes.last().second).token
    api to api.register(RegisterRequest(username, email, PASSWORD, "Name $username", verificationToken = token))
}

/** MainActivity under Robolectric, pointed at a stub API server started for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
abstract class AppHarness {
    @get:Rule
    val compose = createEmptyComposeRule()
    val stub = YniStubServer()
    lateinit var baseUrl: String

    @Before
    fun startStub() {
        // The provider is installed before any store is used, since AndroidSessionStore needs the
        // "AndroidKeyStore" provider.
        AndroidKeyStoreStub.install()
        baseUrl = stub.start()
        // The property is set before any launch, because App reads it when it first builds its
        // client.
        System.setProperty("yni.apiBaseUrl", baseUrl)
    }

    @After
    fun stopStub() {
        stub.stop()
        System.clearProperty("yni.apiBaseUrl")
    }

    fun store() = AndroidSessionStore(ApplicationProvider.getApplicationContext())

    /** Starts MainActivity, with a kept token when one is given. */
    fun launch(token: String? = null) {
        token?.let { store().writeToken(it) }
        ActivityScenario.launch(MainActivity::class.java)
    }

    /** Launches signed in as a new account. */
    fun launchSignedIn(username: String = "alice"): Pair<YniApiClient, ApiSession> {
        val account = stub.newAccount(baseUrl, username)
        launch(account.second.token)
        waitFor(hasText("Chats"))
        return account
    }

    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitFor(text: String) = waitFor(hasText(text))
}
