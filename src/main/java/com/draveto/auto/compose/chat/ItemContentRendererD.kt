package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the tool generating item; the cast throws unless the state is ToolGeneratingState.
 */
private class ItemContentRendererD(private val uiInfo: ChatViewModel.UiInfo) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        ToolGenerating(uiInfo.assistantState as ChatViewModel.AssistantState.ToolGeneratingState)

    }

}
