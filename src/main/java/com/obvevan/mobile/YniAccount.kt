/*
 * Holds an account profile in which email is optional and the language defaults to "en".
 */
package com.obvevan.mobile

data class YniAccount(
  val id: String,
  val yniId: String,
  val username: String,
  val displayName: String,
  val email: String? = null,
  val preferredLanguage: String = "en",
)
