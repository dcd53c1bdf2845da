/*
 * Renders a composer card that lets the user write a post for one social surface, choose an
 * audience and publish it through the API client. All values except the dropdown's open flag live
 * in MutableState holders owned by the caller, so the draft, busy flag, audience, status and
 * refresh counter written here are the same ones other UI observes. Tapping Post sets busy,
 * launches publishPost on the given scope, then either clears the draft and bumps refresh or
 * writes the error to status, and always clears busy.
 */
package com.obvevan.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SocialPostFormContent(
    private val draft: MutableState<String>,
    private val surface: SocialSurface,
    private val scope: CoroutineScope,
    private val api: YniApiClient,
    private val busy: MutableState<Boolean>,
    private val audience: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val status: MutableState<String>,
    private val available: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Share a post", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
                label = { Text("Post") },
                minLines = 3,
            )
            // Compares draft.value.unicodeLength() with surface.maxLength; for example 281 against
            // a limit of 280 shows "281/280" in the error colour, and the same check disables the
            // Post button.
            Text(
                draft.value.unicodeLength().toString() + "/" + surface.maxLength,
                color = if (draft.value.unicodeLength() > surface.maxLength) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            // This open flag is remembered only in this composition, so it resets whenever the
            // card leaves composition, unlike the caller-owned states.
            var audienceOpen by remember { mutableStateOf(false) }
            Box {
                TextButton(onClick = { audienceOpen = true }, enabled = !busy.value) {
                    Text("Audience: " + audience.value)
                }
                DropdownMenu(expanded = audienceOpen, onDismissRequest = { audienceOpen = false }) {
                    socialAudiences.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                audience.value = option
                                audienceOpen = false
                            },
                        )
                    }
                }
            }
            Button(
                onClick = {
                    // Ignore repeat taps while a post is in flight.
                    if (!busy.value) {
                        // The text is captured at tap time, while audience.value is read later
                        // inside the coroutine; both inputs are disabled while busy, so neither
                        // can change in between.
                        val text = draft.value
                        // Setting busy before launching means a second tap, and the text field and
                        // audience button, see the in-flight state at once.
                        busy.value = true
                        scope.launch {
                            try {
                                api.publishPost(surface, text, audience.value)
                                // The draft is cleared only after a successful publish, so a
                                // failed post keeps its text for retrying.
                                draft.value = ""
                                // Bumping the counter (3 becomes 4, say) is the signal observers
                                // of refresh can use to reload.
                                refresh.value += 1
                                status.value = "Posted."
                            } catch (e: Exception) {
                                // Any exception ends up here, and an exception with a null message
                                // gets the fixed fallback text.
                                status.value = e.message ?: "Could not publish the post."
                            } finally {
                                // Running in finally clears busy after success and after any
                                // exception alike.
                                busy.value = false
                            }
                        }
                    }
                },
                enabled = available.value &&
                    !loading.value &&
                    !busy.value &&
                    draft.value.isNotBlank() &&
                    draft.value.unicodeLength() <= surface.maxLength,
            ) {
                Text(if (busy.value) "Posting..." else "Post")
            }
            // The notice depends only on whether the surface is LIVE; every other surface shows
            // the second message.
            Text(
                if (surface == SocialSurface.LIVE) {
                    "Photos, video, stories and live streaming are not available in this mobile version yet."
                } else {
                    "Reposts, quotes, polls and multi-post threads are not available yet."
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
