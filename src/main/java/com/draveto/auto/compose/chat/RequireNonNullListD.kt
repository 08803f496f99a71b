/*
 * Takes a list of nullable tool actions and ignores it, so nothing happens.
 */
package com.draveto.auto.compose.chat

private object RequireNonNullListD : (List<ChatViewModel.ToolAction?>) -> Unit {
    override fun invoke(p1: List<ChatViewModel.ToolAction?>) {
    }
}
