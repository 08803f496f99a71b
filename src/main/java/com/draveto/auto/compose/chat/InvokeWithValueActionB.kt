package com.draveto.auto.compose.chat

/**
 * Same as the unsuffixed variant: forwards the tool call id only when invoked.
 */
private class InvokeWithValueActionB(
    private val callback: (String) -> Unit,
    private val toolConfirming: ChatViewModel.AssistantState.ToolConfirming
) : () -> Unit {
    override fun invoke() {
        callback(toolConfirming.toolCallId)
    }

}
