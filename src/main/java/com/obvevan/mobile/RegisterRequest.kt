/*
 * Holds the sign-up fields, and preferredLanguage is "en" when the caller leaves it out.
 */
package com.obvevan.mobile

data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    val displayName: String,
    val preferredLanguage: String = "en",
    val verificationToken: String,
)
