/*
 * Serializable failure body with one error field, which falls back to its default when the input
 * has no error key.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiFailure(
    val error: String = "",
)
