/*
 * Function object whose invocation does nothing, for callbacks that need no action.
 */
package com.draveto.auto.compose.chat

private object NoopAction0A : () -> Unit {
    override fun invoke() {
    }
}
