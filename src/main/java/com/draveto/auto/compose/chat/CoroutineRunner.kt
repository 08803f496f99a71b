/*
 * Suspending function object that scrolls the given list state to its first item, with animation,
 * when run in a coroutine.
 */
package com.draveto.auto.compose.chat

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

private class CoroutineRunner(
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The coroutine scope argument is not used.
        listState.animateScrollToItem(0)
    }

}
