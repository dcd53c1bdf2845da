package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiSession(
    val token: String,
    @SerialName("expires_at")
    val expiresAt: String,
    val account: ApiAccount,
) {
    /**
     * The token is not passed on; only expiresAt and the converted account are.
     */
    fun toDomain(): YniSession {
        return YniSession(expiresAt, account.toDomain())
    }
}
