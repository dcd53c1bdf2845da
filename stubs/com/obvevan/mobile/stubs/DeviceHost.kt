// Stand-in for an Android device, which these machines lack: runs MainActivity under Robolectric
// against the API base URL setting (-Dyni.apiBaseUrl) and prints the texts its first screen shows.
// Not a test: the README's run command names it.
package com.obvevan.mobile.stubs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.obvevan.mobile.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        AndroidKeyStoreStub.install()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Loading…")).fetchSemanticsNodes().isEmpty() }
        val any = SemanticsMatcher("any node") { true }
        compose.onAllNodes(any, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[image] $it") }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        }
    }
}
