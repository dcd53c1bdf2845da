/*
 * Maps the account JSON's snake_case keys to properties, defaulting email and preferred language
 * when absent, and converts the result to YniAccount.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiAccount(
    val id: String,
    @SerialName("yni_id") val yniId: String,
    val username: String,
    val email: String = "",
    @SerialName("display_name") val displayName: String,
    @SerialName("preferred_language") val preferredLanguage: String = "en"
) {
    /**
     * Copies fields one to one, except that a blank or missing email becomes null.
     */
    fun toDomain(): YniAccount = YniAccount(
        id = id,
        yniId = yniId,
        username = username,
        displayName = displayName,
        email = email.ifBlank { null },
        preferredLanguage = preferredLanguage
    )
}
