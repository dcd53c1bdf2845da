/*
 * Request body for creating a conversation: memberUserIds is serialized as member_user_ids, and
 * title defaults to empty.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiCreateConversationRequest(
    val kind: String,
    @SerialName("member_user_ids") val memberUserIds: List<String>,
    val title: String = "",
)
