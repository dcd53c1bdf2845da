/*
 * Wraps content in a MaterialTheme whose colors follow the system dark setting and whose corner
 * shapes are fixed.
 */
package com.obvevan.mobile

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun YniTheme(content: @Composable () -> Unit) {
    // Read during composition, so a change to the system setting recomposes the content with the
    // other scheme.
    val dark = isSystemInDarkTheme()
    // The dark scheme sets only six colors and leaves the rest at darkColorScheme defaults. The
    // light scheme uses the YniDesign palette. The shape overrides apply in both modes, growing
    // from 10dp for small to 28dp for extraLarge, with extraSmall left at its default.
    MaterialTheme(
        colorScheme = if (dark) darkColorScheme(
            primary = Color(0xFF85B4FF), secondary = Color(0xFF66DCE5), tertiary = Color(0xFFC2A4FF),
            background = Color(0xFF0B1630), surface = Color(0xFF142442), onSurface = Color(0xFFE8F0FF)
        ) else lightColorScheme(
            primary = YniDesign.Blue, onPrimary = Color.White,
            secondary = YniDesign.Cyan,
            tertiary = YniDesign.Violet,
            background = YniDesign.Background, onBackground = YniDesign.Navy, surface = Color.White, onSurface = YniDesign.Navy,
            outline = Color(0xFFDCE7F7), surfaceContainer = YniDesign.Background
        ),
        shapes = Shapes(small = RoundedCornerShape(10.dp), medium = RoundedCornerShape(16.dp), large = RoundedCornerShape(22.dp), extraLarge = RoundedCornerShape(28.dp)),
        content = content
    )
}
