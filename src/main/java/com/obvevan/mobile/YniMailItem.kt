/*
 * Immutable inbox entry that keeps the sender, subject and receipt time as plain strings.
 */
package com.obvevan.mobile

data class YniMailItem(val id: String, val from: String, val subject: String, val receivedAt: String)
