/*
 * Holds the callback until invoked, then passes it the message's content.
 */
package com.draveto.auto.compose.chat

private class SelectItemActionB(
    private val callback: (String) -> Unit,
    private val message: ChatViewModel.ChatMessage
) : () -> Unit {
    override fun invoke() {
        // The cast throws unless the message is AssistantMessage.
        callback((message as ChatViewModel.ChatMessage.AssistantMessage).content)
    }

}
