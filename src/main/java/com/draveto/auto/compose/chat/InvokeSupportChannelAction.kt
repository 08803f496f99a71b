/*
 * Calls the wrapped callback with one fixed string when invoked.
 */
package com.draveto.auto.compose.chat

private class InvokeSupportChannelAction(private val callback: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        callback("example-support")
    }

}
