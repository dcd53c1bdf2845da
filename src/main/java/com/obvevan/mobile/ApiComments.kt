/*
 * Wraps ApiSocialComment items; an absent comments key decodes as an empty list.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiComments(val comments: List<ApiSocialComment> = emptyList())
