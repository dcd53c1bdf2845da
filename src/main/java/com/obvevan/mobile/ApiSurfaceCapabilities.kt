/*
 * Serializable flags decoded from the JSON key text_posts; a missing key reads as false.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiSurfaceCapabilities(
    @SerialName("text_posts") val textPosts: Boolean = false,
)
