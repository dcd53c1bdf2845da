package com.obvevan.mobile

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppHarness() {
    @Test
    fun withoutKeptTokenShowsSignIn() {
        launch()
        waitFor("Sign in")
        compose.onNodeWithContentDescription("YNI").assertExists()
        compose.onNodeWithText("Yni ID, username or email").assertExists()
        compose.onNodeWithText("Password").assertExists()
    }
}
