package ai.grazie.utils

/**
 * A resource that can be closed, releasing any underlying resources.
 * On the JVM this is the platform's closeable type.
 */
public actual typealias Closeable = java.io.Closeable
