/*
 * Decodes a conversations list, which becomes empty when the JSON omits the key.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiConversationsResponse(
    val conversations: List<ApiConversation> = emptyList(),
)
