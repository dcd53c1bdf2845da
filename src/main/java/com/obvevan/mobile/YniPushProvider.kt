/*
 * Suspending contract to register a device token per platform and unregister by device id.
 */
package com.obvevan.mobile

interface YniPushProvider {
    suspend fun register(deviceToken: String, platform: String)
    suspend fun unregister(deviceId: String)
}
