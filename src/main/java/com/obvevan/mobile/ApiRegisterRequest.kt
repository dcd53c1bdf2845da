/*
 * Holds account registration fields for serialization with kotlinx.serialization; three properties
 * are written under snake_case keys such as display_name.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiRegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("preferred_language") val preferredLanguage: String,
    @SerialName("verification_token") val verificationToken: String
)
