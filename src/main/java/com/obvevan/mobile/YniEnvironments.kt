/*
 * Provides the single fixed production YniEnvironment, and no other environment.
 */
package com.obvevan.mobile

object YniEnvironments {
    val production = YniEnvironment(
        apiBaseUrl = "https://api.service.example",
        webBaseUrl = "https://web.service.example",
    )
}
