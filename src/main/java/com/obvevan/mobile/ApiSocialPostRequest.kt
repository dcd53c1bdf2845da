/*
 * Carries the body and audience of a post to be published.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiSocialPostRequest(
    val body: String,
    val audience: String,
)
