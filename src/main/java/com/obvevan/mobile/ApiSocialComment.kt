/*
 * Decodes a comment; JSON key user_id maps to userId, all fields required.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiSocialComment(
    val id: String,
    @SerialName("user_id") val userId: String,
    val body: String,
)
