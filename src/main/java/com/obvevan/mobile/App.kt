/*
 * Builds the app's root Compose UI and drives the session lifecycle. App creates one YniApiClient
 * for the configured environment and one AndroidSessionStore, then runs restoreSession in a
 * LaunchedEffect keyed on a retry counter, which moves AuthState from Loading to SignedIn,
 * SignedOut or Error. Sign-in and registration both end in the same onSession callback, which
 * keeps the new token before switching to SignedIn. Sign-out calls logout, clears the store and
 * returns to SignedOut. Once signed in, HomeScreen shows the root tabs and their module cards, and
 * replaces itself with a social feed when a card that matches a SocialSurface is tapped.
 */
package com.obvevan.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The API base URL setting: the yni.apiBaseUrl system property, when set, replaces the production
 * API host; unset, the app talks to YniEnvironments.production.
 */
fun configuredEnvironment(): YniEnvironment {
    val apiBaseUrl = System.getProperty("yni.apiBaseUrl").orEmpty().trim().trimEnd('/')
    // copy replaces only apiBaseUrl, so every other field of the production environment is kept.
    return if (apiBaseUrl.isEmpty()) YniEnvironments.production else YniEnvironments.production.copy(apiBaseUrl = apiBaseUrl)
}

/**
 * Restores a kept token: rotateSession replaces it and the new one is kept. A refused token (401)
 * is forgotten; any other failure becomes Error with its userMessage().
 */
suspend fun restoreSession(api: YniApiClient, store: AndroidSessionStore): AuthState {
    // With no kept token, nothing is sent to the server.
    val token = store.readToken() ?: return AuthState.SignedOut
    return try {
        // The kept token has to be set on the client before rotateSession so that the rotation
        // request is authenticated with it.
        api.setSessionToken(token)
        val session = api.rotateSession()
        // The rotated token is written at once, so the next start reads the new token rather than
        // the one just replaced.
        store.writeToken(session.token)
        AuthState.SignedIn(session.toDomain())
    } catch (err: Exception) {
        // Cancellation is rethrown, so a cancelled LaunchedEffect (for example a "Try again"
        // restart) is never shown as an Error state.
        if (err is CancellationException) throw err
        // Only a 401 drops the token. Other failures, such as a 500 or an unreachable host, keep
        // it, so "Try again" can retry with the same token.
        if (err is YniApiException && err.status == 401) {
            api.setSessionToken(null)
            store.clear()
            AuthState.SignedOut
        } else {
            AuthState.Error(err.userMessage())
        }
    }
}

@Composable
fun App() {
    YniTheme {
        val context = LocalContext.current
        // remember keeps a single client and store across recompositions. Without it, each
        // recomposition would build a new client without the session token.
        val api = remember { YniApiClient(configuredEnvironment()) }
        // The application context is used, so the store does not hold on to the activity.
        val store = remember { AndroidSessionStore(context.applicationContext) }
        var state by remember { mutableStateOf<AuthState>(AuthState.Loading) }
        // Bumped by "Try again" to run the restore once more.
        var attempt by remember { mutableStateOf(0) }
        val scope = rememberCoroutineScope()
        // Runs on the first composition and again whenever attempt changes. A change cancels any
        // restore that is still running before the new one starts.
        LaunchedEffect(attempt) {
            // Resets the state to Loading, so a retry from the Error screen shows the loading text
            // while it runs.
            state = AuthState.Loading
            state = restoreSession(api, store)
        }
        // Shared by sign-in and registration. The token is stored before the state becomes
        // SignedIn.
        val onSession: (ApiSession) -> Unit = { session ->
            store.writeToken(session.token)
            state = AuthState.SignedIn(session.toDomain())
        }
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Binding the state to a local val lets the Error and SignedIn branches read its
            // fields through a smart cast.
            when (val current = state) {
                AuthState.Loading -> CenteredColumn { Text("Loading…") }
                AuthState.SignedOut -> SignedOutScreen(api, onSession)
                is AuthState.Error -> CenteredColumn {
                    Text(current.message)
                    Button(onClick = { attempt += 1 }) { Text("Try again") }
                }
                is AuthState.SignedIn -> HomeScreen(api, current.session) {
                    scope.launch {
                        // runCatching swallows a failed logout request, so the local token is
                        // still cleared and the UI still returns to sign-in.
                        runCatching { api.logout() }
                        store.clear()
                        state = AuthState.SignedOut
                    }
                }
            }
        }
    }
}

@Composable
private fun CenteredColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

@Composable
private fun SignedOutScreen(api: YniApiClient, onSession: (ApiSession) -> Unit) {
    // Toggles between the sign-in form and the registration form. onBack is how registration
    // returns to the sign-in form.
    var registering by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    if (registering) {
        RegistrationScreen(api = api, onBack = { registering = false }, onRegistered = onSession)
    } else {
        SignInScreen(
            onSignIn = { login, password, done ->
                scope.launch {
                    val session = try {
                        api.signIn(login, password)
                    } catch (err: Exception) {
                        // As in restoreSession, cancellation is passed on rather than shown as a
                        // sign-in message.
                        if (err is CancellationException) throw err
                        // On failure, done gets the message and onSession is never reached, so the
                        // form stays open.
                        done(err.userMessage())
                        return@launch
                    }
                    // done(null) runs before onSession, so the form is told the request succeeded
                    // before the screen changes to home.
                    done(null)
                    onSession(session)
                }
            },
            onRegister = { registering = true },
        )
    }
}

/** The five root tabs; the "ynilive" and "yniplus" cards open their social feeds. */
@Composable
private fun HomeScreen(api: YniApiClient, session: YniSession, onSignOut: () -> Unit) {
    var tab by remember { mutableStateOf(YniRootTab.CHATS) }
    // While feed is non-null, the feed screen replaces the whole Scaffold. Its onBack sets feed to
    // null, and tab is still remembered, so the same tab shows again.
    var feed by remember { mutableStateOf<SocialSurface?>(null) }
    feed?.let { surface ->
        SocialFeedScreen(api = api, surface = surface, onBack = { feed = null })
        return
    }
    Scaffold(
        topBar = {
            PrimaryTabRow(selectedTabIndex = tab.ordinal) {
                YniRootTab.entries.forEach { entry ->
                    Tab(
                        selected = entry == tab,
                        onClick = { tab = entry },
                        text = { Text(AndroidAppSpec.rootTabs[entry.ordinal]) },
                    )
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only the ME tab puts an account card with the sign-out button ahead of its modules.
            if (tab == YniRootTab.ME) {
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(session.account.displayName, style = MaterialTheme.typography.titleLarge)
                            Text("@" + session.account.username)
                            Button(onClick = onSignOut) { Text("Sign out") }
                        }
                    }
                }
            }
            // LazyColumn throws on duplicate keys, so module keys must be unique within one tab's
            // list.
            items(YniModuleRegistry.forTab(tab), key = { it.key }) { module ->
                val surface = SocialSurface.entries.firstOrNull { it.key == module.key }
                ModuleCard(module, onOpen = surface?.let { { feed = it } })
            }
        }
    }
}

@Composable
private fun ModuleCard(module: YniModuleSpec, onOpen: (() -> Unit)?) {
    val modifier = Modifier.fillMaxWidth()
    // The clickable modifier is added only when there is an action to run.
    Card(modifier = if (onOpen != null) modifier.clickable(onClick = onOpen) else modifier) {
        Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Icon(YniDesign.icon(module.key), contentDescription = null, tint = YniDesign.color(module.key))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(module.title, style = MaterialTheme.typography.titleMedium)
                Text(module.subtitle, style = MaterialTheme.typography.bodyMedium)
                // Actions are joined by " · ", so ["Post", "Share"] shows as "Post · Share". With
                // no actions, the line is left out.
                if (module.actions.isNotEmpty()) {
                    Text(module.actions.joinToString(" · "), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
