package dimens

import androidx.compose.ui.unit.dp

/**
 * Sizes and paddings of the Compose screens.
 */
object Dimens {
    // 单一尺寸常量
    val smallSize = 80.dp
    val largeSize = 160.dp

    // 普通内边距
    val tinyPadding = 5.dp
    val smallPadding = 10.dp
    val mediumPadding = 16.dp
    val largePadding = 30.dp

    // 紧凑内边距
    val tinyCompactPadding = 5.dp
    val smallCompactPadding = 10.dp
    val mediumCompactPadding = 16.dp
    val largeCompactPadding = 30.dp

    // 页面边距与内容内边距
    val horizontalMargin = mediumPadding
    /**
     * Aliases of the paddings above: changing smallPadding also moves verticalMargin and
     * contentHorizontalPadding.
     */
    val verticalMargin = smallPadding
    val contentHorizontalPadding = smallPadding
    val contentVerticalPadding = smallCompactPadding
}
