/*
 * Holds one message decoded from JSON, with snake_case keys mapped to properties.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent conversation_id, kind or body take defaults; the other keys must be present.
 */
@Serializable
data class ApiMessage(
  val id: String,
  @SerialName("conversation_id") val conversationId: String? = null,
  @SerialName("sender_user_id") val senderUserId: String,
  val kind: String = "text",
  val body: String = "",
  @SerialName("created_at") val createdAt: String,
)
