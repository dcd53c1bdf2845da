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
    private val draftDelegate: MutableState<String>,
    private val surface: SocialSurface,
    private val scope: CoroutineScope,
    private val api: YniApiClient,
    private val busyDelegate: MutableState<Boolean>,
    private val audienceDelegate: MutableState<String>,
    private val refreshDelegate: MutableState<Int>,
    private val statusDelegate: MutableState<String>,
    private val availableDelegate: MutableState<Boolean>,
    private val loadingDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Share a post", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = draftDelegate.value,
                onValueChange = { draftDelegate.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busyDelegate.value,
                label = { Text("Post") },
                minLines = 3,
            )
            // Counter and button use the same unicodeLength check. With maxLength 300, a
            // 301-length draft shows "301/300" in the error color and Post stays disabled.
            Text(
                draftDelegate.value.unicodeLength().toString() + "/" + surface.maxLength,
                color = if (draftDelegate.value.unicodeLength() > surface.maxLength) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            // remember keeps the menu's open flag across recompositions. The flag is local to this
            // form, not shared state.
            var audienceOpen by remember { mutableStateOf(false) }
            Box {
                TextButton(onClick = { audienceOpen = true }, enabled = !busyDelegate.value) {
                    Text("Audience: " + audienceDelegate.value)
                }
                DropdownMenu(expanded = audienceOpen, onDismissRequest = { audienceOpen = false }) {
                    socialAudiences.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                audienceDelegate.value = option
                                audienceOpen = false
                            },
                        )
                    }
                }
            }
            Button(
                onClick = {
                    // Ignore repeat taps while a post is in flight.
                    if (!busyDelegate.value) {
                        // Capture the draft at tap time so the text that is sent is what was on
                        // screen.
                        val text = draftDelegate.value
                        // Set busy before launching so a second tap in the same frame sees it;
                        // this also disables the text field and audience menu, so the draft and
                        // audience stay fixed while the post is in flight.
                        busyDelegate.value = true
                        scope.launch {
                            try {
                                api.publishPost(surface, text, audienceDelegate.value)
                                // Clear the draft only after a successful post; on failure the
                                // text stays so it can be resent.
                                draftDelegate.value = ""
                                // Bump the counter so whatever observes it reloads and shows the
                                // new post.
                                refreshDelegate.value += 1
                                statusDelegate.value = "Posted."
                            } catch (e: Exception) {
                                // Show the error's own message, with a fixed fallback when it has
                                // none.
                                statusDelegate.value = e.message ?: "Could not publish the post."
                            } finally {
                                // Runs on success or failure, so the form is always re-enabled.
                                busyDelegate.value = false
                            }
                        }
                    }
                },
                enabled = availableDelegate.value &&
                    !loadingDelegate.value &&
                    !busyDelegate.value &&
                    draftDelegate.value.isNotBlank() &&
                    draftDelegate.value.unicodeLength() <= surface.maxLength,
            ) {
                Text(if (busyDelegate.value) "Posting..." else "Post")
            }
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
