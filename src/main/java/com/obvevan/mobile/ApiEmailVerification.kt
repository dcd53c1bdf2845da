/*
 * Holds a verified flag and a token mapped from the verification_token key; both are required.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiEmailVerification(
    val verified: Boolean,
    @SerialName("verification_token")
    val token: String,
)
