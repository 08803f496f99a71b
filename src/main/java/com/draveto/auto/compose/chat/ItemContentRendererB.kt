package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.chat.data.ToolCall

/**
 * Renders the confirmation item, passing the confirm and cancel handlers straight through to it.
 */
private class ItemContentRendererB(
    private val uiInfo: ChatViewModel.UiInfo,
    private val onConfirm: (List<ToolCall>) -> Unit,
    private val onCancel: (List<ToolCall>) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        // The cast throws unless the assistant state is ToolConfirmingState, so only build this
        // for that state.
        ToolConfirming(
            (uiInfo.assistantState as ChatViewModel.AssistantState.ToolConfirmingState),
            onCancel,
            onConfirm
        )

    }

}
