/*
 * Turns hot query data into a chat message by putting the first hot service's name into the
 * action's template in place of its keyword, then sending the result through the view model.
 */
package com.draveto.auto.compose.chat

import app.chat.data.QueryHotData

internal class ForwardDataHandlerB(
    private val action: ChatViewModel.ToolAction,
    private val viewModel: ChatViewModel
) : (QueryHotData) -> Unit {
    override fun invoke(data: QueryHotData) {
        // An empty service list sends nothing, and the cast throws unless the action is
        // ReplaceServiceAction.
        data.hotServiceList.firstOrNull()?.let { newService ->
            viewModel.sendMessage(
                (action as ChatViewModel.ToolAction.ReplaceServiceAction).toDto().template.replace(
                    action.toDto().keyword,
                    newService.name
                )
            )
        }
    }

}
