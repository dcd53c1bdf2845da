/*
 * Groups navigation entries into four fixed lists, one per root tab, with no list for
 * YniRootTab.CREATE. Each entry takes a lowercase key, a display label and the tab of the list
 * holding it. listOf keeps the declared order, and the lists are built once, on first access to
 * the object.
 */
package com.obvevan.mobile

object YniDestinations {
    /**
     * Five entries, with the same keys in the same order as the CHATS specs in
     * YniModuleRegistry.all.
     */
    val chats = listOf(
        YniDestination("chat", "YniChat", YniRootTab.CHATS),
        YniDestination("calls", "Calls", YniRootTab.CHATS),
        YniDestination("groups", "Groups", YniRootTab.CHATS),
        YniDestination("communities", "Communities", YniRootTab.CHATS),
        YniDestination("channels", "Channels", YniRootTab.CHATS),
    )
    /**
     * Six entries. Feed and stories have no spec with that id in YniModuleRegistry.all, so a
     * lookup there by key finds nothing for them.
     */
    val social = listOf(
        YniDestination("feed", "Feed", YniRootTab.SOCIAL),
        YniDestination("stories", "Stories", YniRootTab.SOCIAL),
        YniDestination("friends", "Friends", YniRootTab.SOCIAL),
        YniDestination("pages", "Pages", YniRootTab.SOCIAL),
        YniDestination("video", "Video", YniRootTab.SOCIAL),
        YniDestination("live", "Live", YniRootTab.SOCIAL),
    )
    /**
     * Eight entries. Map comes before local here, which is the reverse of the registry order.
     */
    val discover = listOf(
        YniDestination("search", "Search", YniRootTab.DISCOVER),
        YniDestination("map", "Map", YniRootTab.DISCOVER),
        YniDestination("local", "Local", YniRootTab.DISCOVER),
        YniDestination("market", "Market", YniRootTab.DISCOVER),
        YniDestination("events", "Events", YniRootTab.DISCOVER),
        YniDestination("jobs", "Jobs", YniRootTab.DISCOVER),
        YniDestination("creators", "Creators", YniRootTab.DISCOVER),
        YniDestination("food", "Food", YniRootTab.DISCOVER),
    )
    /**
     * Twelve entries. The registry ids seller and calendar have no entry here.
     */
    val me = listOf(
        YniDestination("profile", "Profile", YniRootTab.ME),
        YniDestination("creator", "Creator", YniRootTab.ME),
        YniDestination("business", "Business", YniRootTab.ME),
        YniDestination("pay", "Pay", YniRootTab.ME),
        YniDestination("cloud", "Cloud", YniRootTab.ME),
        YniDestination("mail", "Mail", YniRootTab.ME),
        YniDestination("browser", "Browser", YniRootTab.ME),
        YniDestination("devices", "Devices", YniRootTab.ME),
        YniDestination("privacy", "Privacy", YniRootTab.ME),
        YniDestination("security", "Security", YniRootTab.ME),
        YniDestination("family", "Family", YniRootTab.ME),
        YniDestination("settings", "Settings", YniRootTab.ME),
    )
}
