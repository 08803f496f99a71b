package app.ui.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.Spacing

/**
 * Vertical gap of Spacing tiny, for items laid out in a column.
 */
@Composable
fun QXVerticalSpaceTiny() {
    // Sets only the height, so in a Row it adds no width.
    Spacer(Modifier.height(Spacing.tiny()))
}

/**
 * Horizontal gap whose width is Spacing small; it only spaces items laid out in a row.
 */
@Composable
fun QXHorizontalSpaceSmall() {
    // Sets only the width, so in a Column it adds no height.
    Spacer(Modifier.width(Spacing.small()))
}

/**
 * Horizontal gap of Spacing medium.
 */
@Composable
fun QXHorizontalSpaceMedium() {
    // Sets only the width; its size follows Spacing.medium().
    Spacer(Modifier.width(Spacing.medium()))
}
