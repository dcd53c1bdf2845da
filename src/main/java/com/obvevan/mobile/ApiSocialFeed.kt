/*
 * Decodes one surface's posts; surface is required, posts defaults to empty.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiSocialFeed(
    val surface: String,
    val posts: List<ApiSocialPost> = emptyList(),
)
