/*
 * Serializable request that carries a challenge ID, an email and a verification code; the ID is
 * written to JSON under the key challenge_id.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiEmailVerifyRequest(
    @SerialName("challenge_id") val challengeId: String,
    val email: String,
    val code: String,
)
