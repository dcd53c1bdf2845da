/*
 * Describes a module by key, title, root tab, subtitle and optional actions.
 */
package com.obvevan.mobile

data class YniModuleSpec(
    val key: String,
    val title: String,
    val group: YniRootTab,
    val subtitle: String,
    val actions: List<String> = emptyList(),
)
