package com.draveto.auto.compose.chat

import app.chat.data.ToolCall

/**
 * Same as the unsuffixed variant: forwards the tool calls only when invoked.
 */
private class InvokeWithValueActionB(
    private val callback: (List<ToolCall>) -> Unit,
    private val toolConfirming: ChatViewModel.AssistantState.ToolConfirmingState
) : () -> Unit {
    override fun invoke() {
        callback(toolConfirming.toolCalls)
    }

}
