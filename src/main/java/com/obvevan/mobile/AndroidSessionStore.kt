/*
 * Keeps one session token in encrypted shared preferences under a single key. The constructor
 * first builds an AES-256-GCM master key and then opens the "yni_secure_session" file with it. The
 * read, write and clear methods all use the same "session_token" entry, and writes and removals
 * are applied asynchronously.
 */
package com.obvevan.mobile

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class AndroidSessionStore(context: Context) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "yni_secure_session",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Returns null if no token has been written or after clear.
     */
    fun readToken(): String? = prefs.getString("session_token", null)

    fun writeToken(token: String) {
        prefs.edit().putString("session_token", token).apply()
    }

    fun clear() {
        prefs.edit().remove("session_token").apply()
    }
}
