/*
 * Each invokeAndAwait call runs the wrapped block again and keeps no result.
 */
package ai.grazie.utils.mpp

interface ExportableSuspendingFunction<out T> {
    suspend fun invokeAndAwait(): T
}

/**
 * Every invokeAndAwait runs block again.
 */
fun <T> exportSuspending(block: suspend () -> T): ExportableSuspendingFunction<T> =
    object : ExportableSuspendingFunction<T> {
        override suspend fun invokeAndAwait(): T = block()
    }
