/*
 * Composable lazy-list item content that shows the held chat message as a hint message.
 */
package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ItemContentRendererE(private val message: ChatViewModel.ChatMessage) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {

        // The cast throws unless the message is HintMessage, so build this only for that type.
        HintMessage(message as ChatViewModel.ChatMessage.HintMessage)

    }

}
