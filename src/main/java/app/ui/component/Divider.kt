package app.ui.component

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.LocalAppColors

/**
 * Horizontal divider of the default thickness in the app's divider color.
 */
@Composable
fun horizontalDivider(modifier: Modifier = Modifier) {
    // Outside AppTheme, LocalAppColors' default gives the light divider color.
    HorizontalDivider(modifier = modifier, color = LocalAppColors.current.dividerColor)
}
