/*
 * Expect declaration of a resource with close; use runs a block, then calls close.
 */
package ai.grazie.utils

public expect interface Closeable {
    public fun close()
}
