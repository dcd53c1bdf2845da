/*
 * Suspending contract for registering a device, publishing prekeys, and encrypting or decrypting
 * bytes per peer.
 */
package com.obvevan.mobile

interface YniE2EEProvider {
    suspend fun registerDevice()
    suspend fun publishPrekeys()
    suspend fun encrypt(peerUserId: String, plaintext: ByteArray): ByteArray
    suspend fun decrypt(senderUserId: String, ciphertext: ByteArray): ByteArray
}
