/*
 * Suspending account contract where register, signIn and rotateSession each return a YniSession.
 */
package com.obvevan.mobile

interface YniIdentityGateway {
    suspend fun register(request: RegisterRequest): YniSession
    suspend fun signIn(request: SignInRequest): YniSession
    suspend fun rotateSession(): YniSession
    suspend fun currentAccount(): YniAccount
    suspend fun signOut()
}
