/*
 * Maps string keys to a Material outlined icon and an accent color, backed by six shared brand
 * colors. Both lookups match the key exactly and case-sensitively. An unknown key gets a default
 * instead of an error, so callers can pass any key. YniTheme reads Blue, Cyan, Violet, Navy and
 * Background to build its light color scheme. Because the two lookups are separate tables, one key
 * can fall into a branch in one and the default in the other.
 */
package com.obvevan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

object YniDesign {
    /**
     * Each value is an opaque ARGB long, because the leading FF byte is the alpha channel.
     */
    val Blue = Color(0xFF2463EB); val Cyan = Color(0xFF08B9CB); val Violet = Color(0xFF8545F5)
    val Pink = Color(0xFFEC3B93); val Navy = Color(0xFF102A62); val Background = Color(0xFFF8FBFF)

    /**
     * Unmatched keys return Explore. Several keys share one icon: Groups for groups, friends,
     * social and communities; Shield for privacy, devices and security; CameraAlt for ynilive,
     * photo, story and studio. SocialSurface keys map as "ynilive" to CameraAlt and "yniplus" to
     * Forum. "creator" has a color branch but no icon branch, so it gets Explore.
     */
    fun icon(key: String): ImageVector = when (key) {
        "chat" -> Icons.Outlined.ChatBubbleOutline; "calls" -> Icons.Outlined.Call; "video" -> Icons.Outlined.Videocam; "groups" -> Icons.Outlined.Groups; "translate" -> Icons.Outlined.Translate
        "business" -> Icons.Outlined.Business; "market" -> Icons.Outlined.ShoppingBag; "friends" -> Icons.Outlined.Groups; "privacy" -> Icons.Outlined.Shield
        "devices" -> Icons.Outlined.Shield; "security" -> Icons.Outlined.Shield; "social" -> Icons.Outlined.Groups; "ynilive" -> Icons.Outlined.CameraAlt; "yniplus" -> Icons.Outlined.Forum
        "photo" -> Icons.Outlined.CameraAlt; "story" -> Icons.Outlined.CameraAlt; "studio" -> Icons.Outlined.CameraAlt; "live" -> Icons.Outlined.Sensors; "ai" -> Icons.Outlined.AutoAwesome
        "video-create" -> Icons.Outlined.Videocam; "live-create" -> Icons.Outlined.Sensors; "map" -> Icons.Outlined.Place; "local" -> Icons.Outlined.Place
        "pay" -> Icons.Outlined.AccountBalanceWallet; "cloud" -> Icons.Outlined.Cloud; "communities" -> Icons.Outlined.Groups; "settings" -> Icons.Outlined.Settings; else -> Icons.Outlined.Explore
    }

    /**
     * Unmatched keys fall back to Blue, so "yniplus" is Blue while "ynilive" is Pink. "video" and
     * "live" get an inline orange that is not one of the named constants.
     */
    fun color(key: String): Color = when (key) {
        "video", "live" -> Color(0xFFFF6744); "creator", "studio", "translate", "ai" -> Violet
        "story", "social", "friends", "ynilive" -> Pink; "business", "map", "cloud" -> Cyan; else -> Blue
    }
}
