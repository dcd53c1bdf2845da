/*
 * Pairs a session's account with its expiry, kept as unparsed text.
 */
package com.obvevan.mobile

data class YniSession(val expiresAt: String, val account: YniAccount)
