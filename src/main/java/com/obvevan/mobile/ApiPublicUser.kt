package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or username is absent; neither has a default.
 */
@Serializable
data class ApiPublicUser(
    val id: String,
    val username: String,
    // Optional on decode; a missing display_name becomes "".
    @SerialName("display_name") val displayName: String = "",
)
