/*
 * Builds the shared Ktor client on OkHttp, with lenient JSON decoding, fixed request, connect and
 * socket timeouts, and WebSocket support. A response validator turns every status outside
 * 200..299, except 101, into a YniApiException.
 */
package com.obvevan.mobile

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

fun createPlatformHttpClient(): HttpClient = HttpClient(OkHttp) {
    install(ContentNegotiation) {
        json(Json { ignoreUnknownKeys = true; explicitNulls = false })
    }
    install(HttpTimeout) {
        requestTimeoutMillis = 18_000L
        connectTimeoutMillis = 10_000L
        socketTimeoutMillis = 18_000L
    }
    HttpResponseValidator {
        validateResponse { response ->
            if (response.status.value !in 200..299 && response.status.value != 101) {
                // If the body does not decode as ApiFailure, failure becomes null and the elvis
                // fallback supplies the exception message.
                val failure = runCatching {
                    Json { ignoreUnknownKeys = true }.decodeFromString<ApiFailure>(response.bodyAsText())
                }.getOrNull()
                throw YniApiException(response.status.value, failure?.error ?: "")
            }
        }
    }
    install(WebSockets)
}
