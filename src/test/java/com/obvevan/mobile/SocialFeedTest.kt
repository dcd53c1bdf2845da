/*
 * Runs UI tests on the social feeds opened from cards on the Social tab. openFeed registers alice,
 * publishes any given posts through the API, launches signed in, opens the feed by its title and
 * waits until the loading text is gone. Every test therefore starts on a loaded feed. Tests then
 * use the composer, the like and save buttons, comments and search, and check the results by
 * waiting for text to appear or disappear.
 */
package com.obvevan.mobile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** The YniLive and YniPlus feeds opened from the Social tab. */
class SocialFeedTest : AppHarness() {
    /**
     * Both the composer field and its button carry the text "Post". The button is the node that is
     * clickable but does not accept text input.
     */
    private val postButton = hasText("Post") and hasClickAction() and !hasSetTextAction()

    private fun openFeed(title: String, vararg posts: String) {
        val (api, session) = stub.newAccount(baseUrl, "alice")
        // single() fails if no surface or more than one surface has this title.
        val surface = SocialSurface.entries.single { it.title == title }
        runBlocking { posts.forEach { api.publishPost(surface, it, "public") } }
        launch(session.token)
        waitFor("Chats")
        compose.onNodeWithText("Social").performClick()
        compose.onNodeWithText(title).performClick()
        waitFor("Share a post")
        // Waiting for "Share a post" alone is not enough, because the feed may still be loading.
        // The test also waits until the loading text is gone.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Loading the feed…")).fetchSemanticsNodes().isEmpty() }
    }

    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun publishedPostAppearsWithItsAudienceAndBackReturnsHome() {
        openFeed("YniLive")
        compose.onNode(hasText("Post") and hasSetTextAction()).performTextInput("hello live")
        // Opens the audience choice by tapping the current value, then picks "friends".
        compose.onNodeWithText("Audience: public").performClick()
        compose.onNodeWithText("friends").performClick()
        compose.onNode(postButton).performClick()
        // The published post shows its audience in the author line.
        waitFor("YniOne member · friends")
        compose.onNodeWithText("hello live").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Chats")
    }

    @Test
    fun likeAndSaveFollowTheServerAndSavedModeShowsSavedPosts() {
        openFeed("YniPlus", "first post", "second post")
        // Newest first: index 1 is "first post".
        compose.onAllNodes(hasText("Like"))[1].performClick()
        waitFor("Unlike")
        // Index 1 of the Save buttons belongs to the same post as Like index 1.
        compose.onAllNodes(hasContentDescription("Save"))[1].performClick()
        waitFor(hasContentDescription("Unsave"))
        compose.onNodeWithText("Saved").performClick()
        // Waiting for the other post to vanish first makes the later checks run on the filtered
        // list.
        gone("second post")
        waitFor("first post")
        compose.onNodeWithText("second post").assertDoesNotExist()
        compose.onNodeWithText("Unlike").assertExists()
    }

    @Test
    fun commentIsSentAndListed() {
        openFeed("YniPlus", "first post")
        compose.onNodeWithText("Comments").performClick()
        waitFor("Reply")
        compose.onNodeWithText("Reply").performTextInput("nice one")
        compose.onNodeWithText("Send").performClick()
        // Listed under the post once sent; the cleared reply field no longer holds it.
        waitFor(hasText("nice one") and !hasSetTextAction())
        compose.onNode(hasText("nice one") and hasSetTextAction()).assertDoesNotExist()
    }

    @Test
    fun searchNarrowsTheFeed() {
        openFeed("YniLive", "apples are red", "bananas are yellow")
        // An upper-case query must still match lower-case text.
        compose.onNodeWithText("Search posts").performTextInput("APPLE")
        compose.onNodeWithText("Search").performClick()
        gone("bananas are yellow")
        waitFor("apples are red")
        compose.onNodeWithText("bananas are yellow").assertDoesNotExist()
    }

    @Test
    fun surfaceWithoutTextPostsSaysSoAndPublishingStaysOff() {
        // With text posts off for the yniplus key, the feed shows the message that userMessage
        // gives for the code wrong_feed.
        stub.textPostsOff = setOf("yniplus")
        openFeed("YniPlus")
        waitFor("This feed needs a server update. Publishing is unavailable.")
        compose.onNode(hasText("Post") and hasSetTextAction()).performTextInput("hello")
        compose.onNode(postButton).assertIsNotEnabled()
    }

    @Test
    fun draftOverMaxLengthKeepsPostDisabled() {
        openFeed("YniPlus")
        // 281 characters is one over the limit. The counter reads "281/280" and the button stays
        // disabled.
        compose.onNode(hasText("Post") and hasSetTextAction()).performTextInput("a".repeat(281))
        waitFor("281/280")
        compose.onNode(postButton).assertIsNotEnabled()
    }
}
