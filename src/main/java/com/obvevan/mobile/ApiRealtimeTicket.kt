/*
 * Carries a realtime ticket string and its lifetime in seconds, decoded from JSON.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiRealtimeTicket(
    val ticket: String,
    @SerialName("expires_in_seconds") val expiresInSeconds: Int,
)
