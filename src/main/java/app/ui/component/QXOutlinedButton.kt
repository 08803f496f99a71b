package app.ui.component

import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.Spacing

/**
 * Outlined button whose label is a string resource; it delegates to [QXOutlinedButtonText].
 */
@Composable
fun QXOutlinedButton(
    modifier: Modifier = Modifier,
    @StringRes textResId: Int,
    onClick: () -> Unit = {},
) {
    // The string is resolved during composition, so it follows locale changes.
    QXOutlinedButtonText(modifier, stringResource(textResId), onClick)
}

/**
 * Outlined button with the given label: the click area wraps a 1dp border with 5dp rounded
 * corners, and the label is padded small horizontally and tiny vertically inside it.
 */
@Composable
fun QXOutlinedButtonText(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {},
) {
    // Clickable comes before border and padding, so the touch area and ripple cover the border and
    // the padded label.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(5.dp))
            .padding(horizontal = Spacing.small(), vertical = Spacing.tiny()),
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
