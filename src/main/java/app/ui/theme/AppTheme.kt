package app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Colors of the app's Compose screens that the Material color scheme does not name.
 */
@Immutable
data class AppColors(
    val textPrimary: Color,
    val textSecondary: Color,
    val arrowTint: Color,
    val dividerColor: Color,
)

private val LightAppColors = AppColors(
    textPrimary = Color(0xFF212121),
    textSecondary = Color(0xFF9E9E9E),
    arrowTint = Color(0xFF9E9E9E),
    dividerColor = Color(0xFFE0E0E0),
)

private val DarkAppColors = AppColors(
    textPrimary = Color(0xFFEEEEEE),
    textSecondary = Color(0xFF9E9E9E),
    arrowTint = Color(0xFF757575),
    dividerColor = Color(0xFF424242),
)

private val LightColors = lightColorScheme(
    primary = Color(0xFF1E88E5),
    secondary = Color(0xFF64B5F6),
    background = Color(0xFFF5F5F5),
)

/**
 * Background is not set, so the dark scheme's default background is used.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF64B5F6),
    secondary = Color(0xFF1E88E5),
)

/**
 * Outside AppTheme this default gives the light colors; a static local recomposes the whole
 * subtree when the provided value changes.
 */
val LocalAppColors = staticCompositionLocalOf { LightAppColors }

/**
 * The app's Material theme, with the matching [AppColors] provided through [LocalAppColors].
 */
@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // The app colors and the Material scheme switch together, both picked by darkTheme.
    CompositionLocalProvider(LocalAppColors provides if (darkTheme) DarkAppColors else LightAppColors) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}

/**
 * Fills the window with the theme's background, under the screen content.
 */
@Composable
fun AppSurface(content: @Composable () -> Unit) {
    // Must sit inside AppTheme to get the app background rather than the default scheme's.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background, content = content)
}
