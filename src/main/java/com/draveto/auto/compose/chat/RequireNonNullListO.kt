/*
 * Takes a list of nullable session items and ignores it, so nothing happens.
 */
package com.draveto.auto.compose.chat

private object RequireNonNullListO : (List<ChatViewModel.SessionItem?>) -> Unit {
    override fun invoke(p1: List<ChatViewModel.SessionItem?>) {
    }
}
