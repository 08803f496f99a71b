package theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The spacing steps of the app's Compose components.
 */
object Spacing {
    /**
     * Smallest step. small() is twice this, and medium() is 16 dp rather than a further doubling.
     */
    fun tiny(): Dp = 5.dp

    fun small(): Dp = 10.dp

    fun medium(): Dp = 16.dp
}
