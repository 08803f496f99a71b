@file:JvmName("ScreenLayout")

package ui.setup

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration

/**
 * Screen scaffold: themed top bar with title, back button and optional actions, and a padded
 * column for the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun layoutScreen(
    @StringRes titleRes: Int,
    onBackClick: () -> Unit,
    bottomBar: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // bottomBar fills the top bar's actions slot, so it is drawn at the end of the top bar. Its
    // RowScope receiver comes from that slot.
    Scaffold(
        topBar = {
            // Container uses the primary colour and title, navigation and actions onPrimary.
            TopAppBar(
                title = {
                    Text(text = stringResource(titleRes), style = MaterialTheme.typography.titleMedium)
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        // AutoMirrored flips the arrow in right-to-left layouts. The description
                        // is what accessibility services read out.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(17039360))
                    }
                },
                actions = bottomBar,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { contentPadding ->
        // Padding is applied before fill-size so the column fills only the area left by the bars.
        Column(modifier = Modifier.padding(contentPadding).fillMaxSize()) {
            // content has no ColumnScope receiver, so it cannot use column modifiers such as
            // weight.
            content()
        }
    }
}

/**
 * Preview of the scaffold: an empty screen with one underlined text action on the background
 * surface.
 */
@Composable
private fun LayoutScreenPreview() {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // An empty content lambda shows only the bar and the empty padded column.
        layoutScreen(
            titleRes = 17039380,
            onBackClick = {},
            bottomBar = {
                TextButton(onClick = {}) {
                    // TextButton applies its own content colour, so onPrimary is set here to keep
                    // the text readable on the primary bar.
                    Text(
                        text = stringResource(17039361),
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = LocalTextStyle.current.copy(textDecoration = TextDecoration.Underline),
                    )
                }
            },
        ) {}
    }
}
