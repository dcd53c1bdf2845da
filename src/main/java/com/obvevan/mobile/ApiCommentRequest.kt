/*
 * Serializable payload holding one string, encoded under the key body.
 */
package com.obvevan.mobile

import kotlinx.serialization.Serializable

@Serializable
data class ApiCommentRequest(val body: String)
