/*
 * Closed set of sign-in states, where only SignedIn carries a session and only Error carries a
 * message.
 */
package com.obvevan.mobile

sealed interface AuthState {
    data object Loading : AuthState
    data object SignedOut : AuthState
    data class SignedIn(val session: YniSession) : AuthState
    data class Error(val message: String) : AuthState
}
