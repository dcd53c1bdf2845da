/*
 * Sign-in form built with Compose. SignInScreen creates four remembered state holders (login,
 * password, busy and status) and passes them to a SignInColumnContent, whose Content draws the
 * form inside a scrollable column. Pressing the sign-in button runs signIn. It sets busy and a
 * progress message, then calls the caller's onSignIn with the typed values and a callback. When
 * that callback runs it clears busy and shows either the error text or a success message. While
 * busy is true, the text fields and the register and recovery buttons are disabled.
 */
package com.obvevan.mobile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The sign-in screen: it owns the form's state holders and hands them to SignInColumnContent.
 * onSignIn gets the login, the password and a callback to call once with null or the error text.
 */
@Composable
fun SignInScreen(
    onSignIn: (String, String, (String?) -> Unit) -> Unit,
    onRegister: () -> Unit,
) {
    // The holders are remembered apart from content, so a new SignInColumnContent made after
    // onSignIn, onRegister or uri changes gets the same holders, and typed text survives.
    val login = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val uri = LocalUriHandler.current
    val content = remember(onSignIn, onRegister, uri) {
        SignInColumnContent(onSignIn, onRegister, uri, login, busy, password, status)
    }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Content is an extension on ColumnScope declared as a member, so with(content) brings it
        // into scope, and the Column lambda supplies the ColumnScope receiver.
        with(content) { Content() }
    }
}

@Composable
private fun SignInButtonContent(busy: MutableState<Boolean>) {
    // Reading busy.value here makes only this label recompose when busy flips.
    Text(if (busy.value) "Signing in…" else "Sign in")
}

/**
 * Holds the callbacks and the state holders it is given. It creates no state of its own, so all
 * form state stays owned by SignInScreen.
 */
private class SignInColumnContent(
    private val onSignIn: (String, String, (String?) -> Unit) -> Unit,
    private val onRegister: () -> Unit,
    private val uri: UriHandler,
    private val login: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val status: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                painter = painterResource(R.drawable.yni_logo),
                contentDescription = "YNI",
                modifier = Modifier.size(144.dp).align(Alignment.CenterHorizontally),
            )
            Text("One App. A Bigger World.", color = YniDesign.Navy, style = MaterialTheme.typography.headlineMedium)
            Text("All in One. For a Better Life.", style = MaterialTheme.typography.titleMedium)
            Text("Sign in with your Yni ID, username or email.")
            // Both fields are disabled while busy, so the values already sent to onSignIn cannot
            // be edited until the callback clears busy.
            OutlinedTextField(
                value = login.value,
                onValueChange = { login.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
                label = { Text("Yni ID, username or email") },
                singleLine = true,
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
                label = { Text("Password") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
            // The remembered lambda reads the holders only at click time, so it sends the current
            // text, not the text from when it was remembered.
            val onClick = remember(onSignIn) { { signIn(onSignIn, busy, status, login, password) } }
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value && login.value.isNotBlank() && password.value.isNotEmpty(),
            ) {
                SignInButtonContent(busy = busy)
            }
            // status starts empty, so nothing shows before the first attempt. After that it shows
            // the progress text, then the error or "Signed in".
            if (status.value.isNotBlank()) {
                Text(status.value, style = MaterialTheme.typography.bodySmall)
            }
            HorizontalDivider()
            TextButton(onClick = {}) { Text("SMS sign-in (not available yet)") }
            TextButton(onClick = {}) { Text("Passkey or QR sign-in (not available yet)") }
            TextButton(onClick = onRegister, enabled = !busy.value) {
                Text("Create a Yni ID")
            }
            // Opens a fixed account-recovery address through the platform UriHandler.
            val onForgot = remember(uri) { { uri.openUri("https://account.example/auth/recover") } }
            TextButton(onClick = onForgot, enabled = !busy.value) {
                Text("Forgot password?")
            }
        }
    }

    /**
     * busy is set before onSignIn runs, so a callback called at once, on the same thread, still
     * writes last and its values win. If the callback is never called, busy stays true and the
     * form stays locked. A null error yields "Signed in".
     */
    private fun signIn(
        onSignIn: (String, String, (String?) -> Unit) -> Unit,
        busy: MutableState<Boolean>,
        status: MutableState<String>,
        login: MutableState<String>,
        password: MutableState<String>,
    ) {
        busy.value = true
        status.value = "Signing in…"
        onSignIn(login.value, password.value) { error ->
            busy.value = false
            status.value = error ?: "Signed in"
        }
    }
}
