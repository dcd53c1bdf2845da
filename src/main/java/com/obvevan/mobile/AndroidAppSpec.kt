/*
 * Fixed app-wide constants: the app name, the default product name and the five root tab labels.
 */
package com.obvevan.mobile

object AndroidAppSpec {
    const val applicationName = "YNI"
    const val defaultProduct = "YniChat"
    val rootTabs = listOf("Chats", "Social", "Create", "Discover", "Me")
}
