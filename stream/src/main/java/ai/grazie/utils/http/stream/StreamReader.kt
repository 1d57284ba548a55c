package ai.grazie.utils.http.stream

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.utils.io.ByteReadChannel

/**
 * Reads the events of a server-sent event stream for [readStream]; the library's caller implements it.
 */
interface StreamReader<T> {
    fun beforeConnect(request: HttpRequestBuilder)

    /** The next event, or null when this connection has no more. */
    suspend fun readEvent(channel: ByteReadChannel): T?

    fun isLastEvent(event: T): Boolean

    suspend fun processEvent(event: T)

    fun skipReconnect(): Boolean

    /** Milliseconds to wait before reconnecting. */
    fun reconnectDelay(): Long
}
