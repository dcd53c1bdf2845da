/*
 * Maps surface keys to capabilities; a missing field decodes as empty.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiSocialCapabilities(
    val surfaces: Map<String, ApiSurfaceCapabilities> = emptyMap(),
)
