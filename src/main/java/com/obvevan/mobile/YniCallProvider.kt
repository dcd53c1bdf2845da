/*
 * Defines call lifecycle operations as suspend functions; createCall returns a String, and the
 * other three take a callId.
 */
package com.obvevan.mobile

interface YniCallProvider {
  suspend fun createCall(conversationId: String, kind: String): String
  suspend fun joinCall(callId: String)
  suspend fun leaveCall(callId: String)
  suspend fun endCall(callId: String)
}
