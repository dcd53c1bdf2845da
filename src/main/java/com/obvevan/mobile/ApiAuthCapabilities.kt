/*
 * Parsed auth capabilities; the email verification policy is null when its field is absent.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiAuthCapabilities(
    @SerialName("email_verification") val emailVerification: ApiEmailPolicy? = null
)
