/*
 * Runs a two-stage sign-up form whose stage depends on whether an email challenge is held. With no
 * challenge, it collects name, username, email and password, and once every local check passes it
 * asks the api for an email code. With a challenge, it collects the six-digit code and consent to
 * the terms, verifies the code to get a token, and then registers with that token. Every network
 * call runs in the composition's coroutine scope behind a busy flag, which disables the inputs
 * until the call ends. A successful registration passes the session to onRegistered.
 */
package com.obvevan.mobile

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Email-first registration screen with email code verification. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistrationScreen(
    api: YniApiClient,
    onBack: () -> Unit,
    onRegistered: (ApiSession) -> Unit,
) {
    var username by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // A null challenge shows the details stage, and a non-null one switches the whole column to
    // the verification stage.
    var challenge by remember { mutableStateOf<ApiEmailChallenge?>(null) }
    // An empty token means the current challenge's code has not yet been verified.
    var verificationToken by remember { mutableStateOf("") }
    // Each launched call sets busy before it starts and clears it in finally, so a failed call
    // also re-enables the form.
    var busy by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    // Counts the seconds left before a new code may be requested, and 0 allows a resend.
    var cooldown by remember { mutableStateOf(0) }
    var accepted by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    // Keyed on cooldown, so each decrement restarts the effect for one more second. For example,
    // resendAfterSeconds of 30 takes 30 restarts to reach 0, and at 0 the effect does nothing.
    LaunchedEffect(cooldown) { if (cooldown > 0) { delay(1000); cooldown -= 1 } }
    // Password needs 12-128 UTF-8 bytes with a lowercase letter, an uppercase letter, a digit and a symbol.
    val validDetails = username.matches(Regex("[a-z_][a-z0-9_]{3,31}")) &&
        Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() &&
        name.isNotBlank() && password.toByteArray().size in 12..128 &&
        password.any(Char::isLowerCase) && password.any(Char::isUpperCase) &&
        password.any(Char::isDigit) && password.any { !it.isLetterOrDigit() && !it.isWhitespace() } &&
        password == confirm

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create your Sample Hub account") },
                navigationIcon = { TextButton(onClick = onBack, enabled = !busy) { Text("Back") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding()
                .verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("One account for Sample Hub", style = MaterialTheme.typography.headlineSmall)
            Text("Your email must be verified. SMS, passkey and QR sign-in are not available yet.")
            // The whole form switches stage only through challenge, and the shared status text
            // below is shown in both stages.
            if (challenge == null) {
                OutlinedTextField(name, { name = it }, label = { Text("Full name") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, singleLine = true)
                // Trimming and lowercasing on every keystroke means the username regex only ever
                // sees lowercase. The regex is one leading character plus 3 to 31 more, so 4 to 32
                // in total.
                OutlinedTextField(username, { username = it.trim().lowercase() }, label = { Text("Username") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, supportingText = { Text("Lowercase 4-32 letters, digits or underscores") }, singleLine = true)
                OutlinedTextField(email, { email = it }, label = { Text("Email") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
                OutlinedTextField(password, { password = it }, label = { Text("Password") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, supportingText = { Text("12+ characters with upper, lower, digit and symbol") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
                OutlinedTextField(confirm, { confirm = it }, label = { Text("Confirm password") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
                // The button is enabled only when validDetails holds, and the busy check inside
                // onClick ignores a second tap that arrives before recomposition disables it.
                Button(onClick = {
                    if (!busy) {
                        busy = true; status = "Requesting your email code…"
                        scope.launch {
                            try {
                                val next = api.requestEmailCode(email.trim())
                                // A fresh challenge drops any earlier token and code, because they
                                // belonged to the previous challenge. The server's resend delay
                                // starts the countdown effect.
                                challenge = next; verificationToken = ""; code = ""; cooldown = next.resendAfterSeconds
                                status = "Check ${email.trim()} for a 6-digit code."
                            } catch (e: Exception) {
                                // The exception message is shown as is, and the fixed text is used
                                // only when that message is null.
                                status = e.message ?: "Could not send the code."
                            } finally {
                                busy = false
                            }
                        }
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = validDetails && !busy) { Text(if (busy) "Sending…" else "Send verification code") }
            } else {
                Text("Verify ${email.trim()}", style = MaterialTheme.typography.titleMedium)
                // expiresAt is shown exactly as received, without formatting.
                Text("Code expiry: ${challenge!!.expiresAt}")
                // Non-digits are dropped and the input is capped at six characters, so pasting
                // "12-34 567" leaves "123456".
                OutlinedTextField(code, { code = it.filter(Char::isDigit).take(6) }, label = { Text("6-digit email code") }, modifier = Modifier.fillMaxWidth(), enabled = !busy, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true)
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(accepted, { accepted = it }, enabled = !busy)
                    Text("I agree to the Terms and Privacy Policy.", modifier = Modifier.padding(top = 12.dp))
                }
                Row {
                    TextButton(onClick = { uri.openUri("https://samplehub.example/terms") }) { Text("Terms") }
                    TextButton(onClick = { uri.openUri("https://samplehub.example/privacy") }) { Text("Privacy") }
                }
                // Expiry is checked before any network call. If expiresAt cannot be parsed as an
                // Instant, getOrDefault(true) treats the code as expired, so the user must request
                // a new one.
                Button(onClick = {
                    if (busy) return@Button
                    val current = challenge ?: return@Button
                    if (runCatching { Instant.parse(current.expiresAt).isBefore(Instant.now()) }.getOrDefault(true)) {
                        status = "This code has expired. Request a new code."; return@Button
                    }
                    busy = true; status = "Verifying your email…"
                    scope.launch {
                        try {
                            // The token is kept so a failed registration can be retried without a new code.
                            if (verificationToken.isBlank()) {
                                // If verifyEmailCode throws, the token stays blank and register is
                                // never reached. The next tap then verifies again.
                                verificationToken = api.verifyEmailCode(current.id, email.trim(), code).token
                            }
                            // Email and name are trimmed here, but the password is sent exactly as
                            // typed, matching what validDetails checked.
                            val session = api.register(RegisterRequest(username, email.trim(), password, name.trim(), verificationToken = verificationToken))
                            // onRegistered is called inside the coroutine, and finally clears busy
                            // only after it returns.
                            onRegistered(session)
                        } catch (e: Exception) {
                            status = e.message ?: "Verification failed."
                        } finally {
                            busy = false
                        }
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = code.matches(Regex("[0-9]{6}")) && accepted && !busy) { Text(if (busy) "Creating…" else "Create account") }
                // Resending replaces the challenge and clears the token and code but leaves
                // accepted as it was.
                TextButton(onClick = {
                    if (busy) return@TextButton
                    busy = true
                    scope.launch {
                        try {
                            // The same request as the details stage, sent to the trimmed email, so
                            // a new code goes to the same address.
                            val next = api.requestEmailCode(email.trim())
                            challenge = next; verificationToken = ""; code = ""; cooldown = next.resendAfterSeconds
                            status = "A new code was sent to ${email.trim()}."
                        } catch (e: Exception) {
                            status = e.message ?: "Could not send a new code."
                        } finally {
                            busy = false
                        }
                    }
                }, enabled = cooldown == 0 && !busy) { Text(if (cooldown > 0) "Resend code in ${cooldown}s" else "Send a new code") }
                // Going back to the details stage keeps the name, username, email and password,
                // and the cooldown keeps running. Because accepted is reset, consent must be given
                // again.
                TextButton(onClick = { challenge = null; verificationToken = ""; code = ""; accepted = false; status = "" }, enabled = !busy) { Text("Change email or start over") }
            }
            // Every step writes to the same status, so only the latest message is shown.
            if (status.isNotBlank()) Text(status, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
