/*
 * Wraps a suspending initializer in a lazily started async job in the given scope, so it runs once
 * on first invoke and every caller awaits the same result.
 */
package ai.grazie.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

private class SuspendLazySuspendingImpl<out T>(
    coroutineScope: CoroutineScope,
    initializer: suspend CoroutineScope.() -> T,
) : SuspendLazy<T> {
    /**
     * LAZY start defers the work until the first await, and a failure is rethrown to each caller
     * that awaits.
     */
    private val deferred = coroutineScope.async(
        start = CoroutineStart.LAZY,
        block = initializer,
    )

    override suspend fun invoke(): T = deferred.await()
}

fun <T> CoroutineScope.suspendLazy(initializer: suspend CoroutineScope.() -> T): SuspendLazy<T> =
    SuspendLazySuspendingImpl(this, initializer)
