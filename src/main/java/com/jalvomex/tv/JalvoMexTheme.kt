/*
 * Wraps content in MaterialTheme with the app's single dark colour scheme, so every composable
 * under JalvoMexTheme reads MaterialTheme.colorScheme from JalvoMexColors.
 */
package com.jalvomex.tv

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's dark Material3 colours, the ones the screens paint with: night background, panel
 * surfaces, cyan accent, purple secondary and light text.
 */
private val JalvoMexColors = darkColorScheme(
    primary = Color(0xFF5BDDE5),
    onPrimary = Color(0xFF07121F),
    secondary = Color(0xFF927BFF),
    onSecondary = Color(0xFF07121F),
    tertiary = Color(0xFFFFC94D),
    background = Color(0xFF07121F),
    onBackground = Color(0xFFEAF4F7),
    surface = Color(0xFF0C1D2D),
    onSurface = Color(0xFFEAF4F7),
    surfaceVariant = Color(0xFF102133),
    onSurfaceVariant = Color(0xFFB8C4D9),
)

/**
 * There is no light or dynamic scheme here. The same palette applies whatever the system theme is.
 */
@Composable
fun JalvoMexTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = JalvoMexColors, content = content)
}
