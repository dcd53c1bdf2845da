/*
 * Names a place by id and name and pins it to a coordinate.
 */
package com.obvevan.mobile

data class YniPlace(
    val id: String,
    val name: String,
    val coordinate: YniCoordinate,
)
