package com.obvevan.mobile

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 实时连接（/v1/communication/realtime）事件信封。
 */
@Serializable
data class YniRealtimeEvent(
    val type: String,
    val data: JsonElement? = null,
)
