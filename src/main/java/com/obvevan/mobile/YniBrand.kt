/*
 * Holds compile-time string constants for the tagline, the ecosystem name and the chat product
 * name.
 */
package com.obvevan.mobile

/** User-facing YNI naming. */
object YniBrand {
  const val tagline = "One App. A Bigger World."
  const val ecosystem = "YNI"
  const val chatProduct = "YniChat"
}
