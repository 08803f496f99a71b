package com.draveto.auto.compose.chat

import app.chat.data.ToolCall

/**
 * Defers the callback until invoked, then passes the confirming state's tool calls.
 */
private class InvokeWithValueAction(
    private val callback: (List<ToolCall>) -> Unit,
    private val toolConfirming: ChatViewModel.AssistantState.ToolConfirmingState
) : () -> Unit {
    override fun invoke() {
        callback(toolConfirming.toolCalls)
    }

}
