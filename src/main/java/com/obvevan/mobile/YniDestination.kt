/*
 * Pairs a destination key and title with its YniRootTab group.
 */
package com.obvevan.mobile

data class YniDestination(val key: String, val title: String, val group: YniRootTab)
