package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * liked and saved are seen from the signed-in caller and default to false when absent.
 */
@Serializable
data class ApiSocialPost(
    val id: String,
    val surface: String,
    val body: String,
    val audience: String = "public",
    @SerialName("created_at") val createdAt: String,
    val liked: Boolean = false,
    val saved: Boolean = false,
)
