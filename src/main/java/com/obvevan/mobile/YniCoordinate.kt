/*
 * Holds a latitude and longitude pair as an immutable value.
 */
package com.obvevan.mobile

data class YniCoordinate(val latitude: Double, val longitude: Double)
