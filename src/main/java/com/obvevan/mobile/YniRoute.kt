/*
 * Immutable value holding a route's distance in meters and duration in seconds.
 */
package com.obvevan.mobile

data class YniRoute(val distanceMeters: Long, val durationSeconds: Long)
