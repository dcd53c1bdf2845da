/*
 * Suspending mail contract that pages the inbox by an optional cursor, or sends a message.
 */
package com.obvevan.mobile

interface YniMailProvider {
    suspend fun inbox(cursor: String? = null): List<YniMailItem>
    suspend fun send(to: List<String>, subject: String, body: String)
}
