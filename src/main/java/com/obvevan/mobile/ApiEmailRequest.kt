/*
 * Wraps one email string; decoding fails without it, having no default.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiEmailRequest(
    val email: String,
)
