/*
 * Holds the API and web base URLs for one deployment target.
 */
package com.obvevan.mobile

data class YniEnvironment(
    val apiBaseUrl: String,
    val webBaseUrl: String,
)
