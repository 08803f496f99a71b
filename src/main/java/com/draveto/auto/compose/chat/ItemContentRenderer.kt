package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the processing item; the cast throws unless the assistant state is ProcessingState.
 */
private class ItemContentRenderer(private val uiInfo: ChatViewModel.UiInfo) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        Processing((uiInfo.assistantState as ChatViewModel.AssistantState.ProcessingState))

    }

}
