package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * challenge_id and expires_at are required; expiresAt is kept as the raw, unparsed JSON string.
 */
@Serializable
data class ApiEmailChallenge(
    @SerialName("challenge_id") val id: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("resend_after_seconds") val resendAfterSeconds: Int = 0,
)
