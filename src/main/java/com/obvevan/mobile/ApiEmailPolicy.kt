/*
 * Serializable pair of email flags; each defaults to false when absent.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiEmailPolicy(
    val required: Boolean = false,
    val configured: Boolean = false,
)
