/*
 * The first invoke computes the value, and later calls return it without running again.
 */
package ai.grazie.utils

interface SuspendLazy<out T> {
    suspend operator fun invoke(): T
}
