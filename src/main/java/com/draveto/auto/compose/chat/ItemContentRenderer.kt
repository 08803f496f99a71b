package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the processing item; the cast throws unless the assistant state is Processing.
 */
private class ItemContentRenderer(private val uiInfo: ChatViewModel.UiInfo) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        ProcessingContent((uiInfo.assistantState as ChatViewModel.AssistantState.Processing))

    }

}
