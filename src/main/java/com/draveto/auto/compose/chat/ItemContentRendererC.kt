package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the tool calling item; the cast throws unless the state is ToolCallingState.
 */
private class ItemContentRendererC(private val uiInfo: ChatViewModel.UiInfo) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        ToolCalling(uiInfo.assistantState as ChatViewModel.AssistantState.ToolCallingState)

    }

}
