/*
 * Turns hot query data into a chat message by putting the first hot entity's name into the
 * action's template in place of its keyword, then sending the result through the view model.
 */
package com.draveto.auto.compose.chat

import app.chat.data.QueryHotData

internal class ForwardDataHandler(
    private val action: ChatViewModel.ToolAction,
    private val viewModel: ChatViewModel
) : (QueryHotData) -> Unit {
    override fun invoke(data: QueryHotData) {
        // An empty entity list sends nothing, and the cast throws unless the action is
        // ReplaceEntityAction.
        data.hotEntityList.firstOrNull()?.let { newEntity ->
            viewModel.sendMessage(
                (action as ChatViewModel.ToolAction.ReplaceEntityAction).toDto().template.replace(
                    action.toDto().keyword,
                    newEntity.name
                )
            )
        }
    }

}
