/*
 * Message-send request body; kind defaults to "text", and clientMessageId is serialized as
 * client_message_id.
 */
package com.obvevan.mobile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiSendMessageRequest(
    val kind: String = "text",
    val body: String,
    @SerialName("client_message_id")
    val clientMessageId: String,
)
