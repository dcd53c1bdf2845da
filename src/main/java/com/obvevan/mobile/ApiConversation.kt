/*
 * Models one conversation decoded with kotlinx.serialization.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and kind are required, and member IDs come from the member_user_ids key.
 */
@Serializable
data class ApiConversation(
    val id: String,
    val kind: String,
    val title: String = "",
    val role: String = "",
    @SerialName("member_user_ids") val memberUserIds: List<String> = emptyList()
)
