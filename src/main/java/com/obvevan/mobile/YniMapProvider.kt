/*
 * Suspending place search with optional coordinates, plus routing between two YniCoordinate
 * points.
 */
package com.obvevan.mobile

interface YniMapProvider {
    suspend fun search(query: String, latitude: Double?, longitude: Double?): List<YniPlace>
    suspend fun route(from: YniCoordinate, to: YniCoordinate): YniRoute
}
