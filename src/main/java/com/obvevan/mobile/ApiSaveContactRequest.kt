/*
 * Holds alias, favorite and blocked settings for a contact sent as user_id; any of these three
 * absent from decoded input becomes empty or false.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiSaveContactRequest(
    @SerialName("user_id") val userId: String,
    val alias: String = "",
    val favorite: Boolean = false,
    val blocked: Boolean = false
)
