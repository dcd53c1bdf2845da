/*
 * Serializable sign-in request body carrying the identifier and password fields.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiSignInRequest(
    val identifier: String,
    val password: String,
)
