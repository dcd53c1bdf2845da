/*
 * Serializable contact record in which only userId is required when decoding.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiContact(
    @SerialName("user_id") val userId: String,
    val alias: String = "",
    val favorite: Boolean = false,
    val blocked: Boolean = false,
)
