/*
 * Defines two social surfaces, each with a lookup key, an API path, a title and a maximum length.
 */
package com.obvevan.mobile

enum class SocialSurface(val key: String, val apiPath: String, val title: String, val maxLength: Int) {
  LIVE("ynilive", "live", "YniLive", 10_000),
  PLUS("yniplus", "plus", "YniPlus", 280)
}
