/*
 * Streams realtime events: gets a ticket from the API client, opens a WebSocket on the API base
 * URL, and emits each text frame that decodes as an event. The flow is cold, so each collector
 * fetches its own ticket and socket.
 */
package com.obvevan.mobile

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json

/**
 * 实时连接：先换 ticket，再 WebSocket 收事件。
 * ticket 原样放 query。
 */
class YniRealtimeClient(
    private val environment: YniEnvironment,
    private val api: YniApiClient,
    private val http: HttpClient = createPlatformHttpClient(),
) {
    /**
     * Unknown fields in event JSON are skipped instead of failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun events(): Flow<YniRealtimeEvent> = flow {
        val ticket = api.realtimeTicket()
        val wsBase = environment.apiBaseUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
        http.webSocket("$wsBase/v1/communication/realtime?ticket=${ticket.ticket}") {
            for (frame in incoming) {
                if (frame is Frame.Text) {
                    // Undecodable frames are dropped; collection ends when the socket closes.
                    runCatching { json.decodeFromString(YniRealtimeEvent.serializer(), frame.readText()) }
                        .getOrNull()?.let { emit(it) }
                }
            }
        }
    }
}
