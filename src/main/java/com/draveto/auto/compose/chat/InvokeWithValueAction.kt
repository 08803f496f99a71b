package com.draveto.auto.compose.chat

/**
 * Defers the callback until invoked, then passes the confirming state's tool call id.
 */
private class InvokeWithValueAction(
    private val callback: (String) -> Unit,
    private val toolConfirming: ChatViewModel.AssistantState.ToolConfirming
) : () -> Unit {
    override fun invoke() {
        callback(toolConfirming.toolCallId)
    }

}
