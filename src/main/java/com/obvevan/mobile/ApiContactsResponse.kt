/*
 * Holds a decoded contacts list, which falls back to empty when the input omits it.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiContactsResponse(val contacts: List<ApiContact> = emptyList())
