/*
 * Holds the sign-in credentials together with a device name and a platform string.
 */
package com.obvevan.mobile

data class SignInRequest(
    val login: String,
    val password: String,
    val deviceName: String,
    val platform: String
)
