/*
 * Holds a catalog of 43 module specs in one list and answers which of them belong to a given root
 * tab. Each spec carries an id, a title, its YniRootTab and a one-line description. Only fourteen
 * specs also pass a list of action labels, and the rest rely on the default that YniModuleSpec
 * defines for that argument. forTab is the only query, and it filters that one list, so the
 * declaration order is the order it returns.
 */
package com.obvevan.mobile

/**
 * The list is built once, on first access to the object, and is exposed only as a read-only List.
 */
object YniModuleRegistry {
    /**
     * Ids are unique across all entries, but titles are not: Video and Live each appear twice,
     * once under SOCIAL and once under CREATE as video-create and live-create. Look specs up by
     * id, not by title. Per tab there are CHATS 5, SOCIAL 6, CREATE 7, DISCOVER 11 and ME 14.
     * SOCIAL here has ynilive and yniplus where YniDestinations has feed and stories. Seller,
     * calendar, music, ai and translate have no destination there.
     */
    val all = listOf(
        YniModuleSpec("chat", "YniChat", YniRootTab.CHATS, "Private messaging, media, replies, reactions and realtime.", listOf("New chat", "Contacts", "Saved messages", "Search")),
        YniModuleSpec("calls", "Calls", YniRootTab.CHATS, "Voice and video calls, rooms and handoff.", listOf("New call", "Call history", "Rooms", "Devices")),
        YniModuleSpec("groups", "Groups", YniRootTab.CHATS, "Groups with roles, topics, media and moderation.", listOf("Create group", "My groups", "Invites", "Settings")),
        YniModuleSpec("communities", "Communities", YniRootTab.CHATS, "Multi-group communities, events and channels.", listOf("Discover", "Create community", "Joined", "Events")),
        YniModuleSpec("channels", "Channels", YniRootTab.CHATS, "Broadcast channels with discussion and moderation.", listOf("Discover", "Create channel", "Following", "Analytics")),
        YniModuleSpec("ynilive", "YniLive", YniRootTab.SOCIAL, "Your visual and creator space. Photos, video and live broadcasting need media services.", listOf("Feed", "Stories", "Friends", "Pages")),
        YniModuleSpec("yniplus", "YniPlus", YniRootTab.SOCIAL, "Short posts and public conversations in a separate feed.", listOf("Latest", "Following", "Saved")),
        YniModuleSpec("video", "Video", YniRootTab.SOCIAL, "Short video, following, remix and sounds.", listOf("For You", "Following", "Upload", "Saved")),
        YniModuleSpec("live", "Live", YniRootTab.SOCIAL, "Live video/audio, guests and replay.", listOf("Go live", "Scheduled", "Following", "Replay")),
        YniModuleSpec("friends", "Friends", YniRootTab.SOCIAL, "Friend graph, followers and close circles.", listOf("Friends", "Requests", "Suggestions", "Close friends")),
        YniModuleSpec("pages", "Pages", YniRootTab.SOCIAL, "Public pages for creators, brands and organizations.", listOf("My pages", "Discover", "Create page", "Insights")),
        YniModuleSpec("post", "Post", YniRootTab.CREATE, "Create text and multimedia posts."),
        YniModuleSpec("story", "Story", YniRootTab.CREATE, "Create temporary stories."),
        YniModuleSpec("photo", "Photo", YniRootTab.CREATE, "Photo creation and editing."),
        YniModuleSpec("video-create", "Video", YniRootTab.CREATE, "Record, edit and publish video."),
        YniModuleSpec("audio", "Audio", YniRootTab.CREATE, "Record and publish audio."),
        YniModuleSpec("live-create", "Live", YniRootTab.CREATE, "Start a live broadcast."),
        YniModuleSpec("studio", "Yni Studio", YniRootTab.CREATE, "Photo, video and audio creation workspace.", listOf("New project", "Video editor", "Photo editor", "Audio editor")),
        YniModuleSpec("search", "Search", YniRootTab.DISCOVER, "Search authorized YNI people, content and services.", listOf("People", "Content", "Places", "Services")),
        YniModuleSpec("local", "Local", YniRootTab.DISCOVER, "Nearby people, places, services and activity."),
        YniModuleSpec("map", "Map", YniRootTab.DISCOVER, "Friends, places, events and privacy-first location."),
        YniModuleSpec("market", "Market", YniRootTab.DISCOVER, "Trusted marketplace for goods and services.", listOf("Browse", "Saved", "Purchases", "Sell")),
        YniModuleSpec("events", "Events", YniRootTab.DISCOVER, "Events, RSVP, tickets, reminders and live."),
        YniModuleSpec("jobs", "Jobs", YniRootTab.DISCOVER, "Jobs, companies, profiles and verification."),
        YniModuleSpec("creators", "Creators", YniRootTab.DISCOVER, "Creator discovery, profiles and content."),
        YniModuleSpec("music", "Music", YniRootTab.DISCOVER, "Music discovery and creator audio."),
        YniModuleSpec("food", "Food", YniRootTab.DISCOVER, "Restaurants, reservations, pickup, delivery and grocery."),
        YniModuleSpec("ai", "Yni AI", YniRootTab.DISCOVER, "Permission-aware AI assistance across YNI."),
        YniModuleSpec("translate", "Translate", YniRootTab.DISCOVER, "Text, voice, video and live translation."),
        YniModuleSpec("profile", "Profile", YniRootTab.ME, "Yni ID profile and account contexts."),
        YniModuleSpec("creator", "Creator", YniRootTab.ME, "Creator profile, analytics and monetization."),
        YniModuleSpec("seller", "Seller", YniRootTab.ME, "Seller center, inventory, inbox and analytics."),
        YniModuleSpec("business", "Business", YniRootTab.ME, "Official accounts, CRM, catalog and shared inbox."),
        YniModuleSpec("pay", "Pay", YniRootTab.ME, "Wallet, P2P, QR and merchant payments where permitted."),
        YniModuleSpec("cloud", "Cloud", YniRootTab.ME, "Saved content, backup, sync and projects."),
        YniModuleSpec("mail", "Mail", YniRootTab.ME, "Universal inbox and future hosted YNI mail."),
        YniModuleSpec("browser", "Browser", YniRootTab.ME, "Private browser with AI and translation."),
        YniModuleSpec("devices", "Devices", YniRootTab.ME, "Sessions, trusted devices and device management."),
        YniModuleSpec("privacy", "Privacy", YniRootTab.ME, "Visibility, discovery and permission controls."),
        YniModuleSpec("security", "Security", YniRootTab.ME, "Passkeys, recovery, alerts and step-up protection."),
        YniModuleSpec("family", "Family", YniRootTab.ME, "Teen safety, guardian tools and check-ins."),
        YniModuleSpec("calendar", "Calendar", YniRootTab.ME, "Shared calendar for chat, events, business and tasks."),
        YniModuleSpec("settings", "Settings", YniRootTab.ME, "Language, notifications, data, storage and account settings."),
    )
    /**
     * Returns a new list of the specs whose group equals tab, in declaration order, scanning every
     * entry on each call. A tab with no specs gives an empty list. For example,
     * forTab(YniRootTab.CREATE) gives seven specs, post first and studio last.
     * forTab(YniRootTab.CHATS) gives the same keys, in the same order, as YniDestinations.chats.
     */
    fun forTab(tab: YniRootTab) = all.filter { it.group == tab }
}
