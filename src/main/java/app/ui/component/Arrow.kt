package app.ui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.LocalAppColors

/**
 * Right-pointing arrow at the end of a row, tinted with the app's arrow color.
 */
@Composable
fun arrow(modifier: Modifier = Modifier) {
    // The auto-mirrored icon flips in right-to-left layouts; outside AppTheme the tint falls back
    // to the light arrow color.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = "",
        modifier = modifier,
        tint = LocalAppColors.current.arrowTint,
    )
}
