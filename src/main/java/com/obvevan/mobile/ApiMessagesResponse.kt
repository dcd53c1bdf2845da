/*
 * Decodes a message list and next_before_id from JSON; absent keys yield empty values.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiMessagesResponse(
  val messages: List<ApiMessage> = emptyList(),
  @SerialName("next_before_id") val nextBeforeId: String = "",
)
