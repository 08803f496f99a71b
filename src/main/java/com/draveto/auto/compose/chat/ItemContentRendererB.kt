package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the confirmation item, passing the confirm and cancel handlers straight through to it.
 */
private class ItemContentRendererB(
    private val uiInfo: ChatViewModel.UiInfo,
    private val onConfirm: (String) -> Unit,
    private val onCancel: (String) -> Unit
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        // The cast throws unless the assistant state is ToolConfirming, so only build this for
        // that state.
        ToolConfirmingContent(
            (uiInfo.assistantState as ChatViewModel.AssistantState.ToolConfirming),
            onConfirm,
            onCancel
        )

    }

}
