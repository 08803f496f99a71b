/*
 * Takes a string and ignores it, so invoking it has no effect.
 */
package com.draveto.auto.compose.chat

private object RequireNonNullStringN : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
