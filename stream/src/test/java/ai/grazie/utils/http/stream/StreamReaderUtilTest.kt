/*
 * Runs readStream against a MockEngine that serves the next given body on each connection.
 * LineReader treats each line as an event, counts connections in beforeConnect and records
 * processed events. requests collects every request sent during a test. The tests cover
 * reconnecting until the last event, ending early through skipReconnect, error statuses, and the
 * timeouts set by sseTimeout.
 */
package ai.grazie.utils.http.stream

import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import ai.grazie.utils.http.DefaultHttpClientRequestSetup
import ai.grazie.utils.http.HttpClientRequestSetup
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class StreamReaderUtilTest {
    /**
     * The last event is end, and the 1 ms reconnect delay keeps the reconnect test fast.
     */
    private class LineReader(val skip: Boolean = false) : StreamReader<String> {
        var connects = 0
        val processed = mutableListOf<String>()
        override fun beforeConnect(request: HttpRequestBuilder) { connects++ }
        /**
         * readUTF8Line returns null when the body is exhausted, which ends the connection.
         */
        override suspend fun readEvent(channel: ByteReadChannel) = channel.readUTF8Line()
        override fun isLastEvent(event: String) = event == "end"
        override suspend fun processEvent(event: String) { processed += event }
        override fun skipReconnect() = skip
        override fun reconnectDelay() = 1L
    }

    private val requests = mutableListOf<HttpRequestData>()

    /**
     * Each connection takes the next body; a connection beyond the last body would make next()
     * throw NoSuchElementException.
     */
    private fun read(reader: LineReader, status: HttpStatusCode, vararg bodies: String) = runBlocking {
        val served = bodies.iterator()
        HttpClient(MockEngine { requests += it; respond(served.next(), status) })
            .readStream(HttpRequestBuilder(), reader)
    }

    @Test
    fun reconnectsUntilLastEventWhichIsNotProcessed() {
        val reader = LineReader()
        // The first body gives a and b, then null, so readStream reconnects; the second gives c
        // and then end, which stops reading without being processed, so d is never read and there
        // are 2 connections.
        read(reader, HttpStatusCode.OK, "a\nb", "c\nend\nd")
        assertEquals(listOf("a", "b", "c"), reader.processed)
        assertEquals(2, reader.connects)
        for (request in requests) {
            assertEquals(listOf("text/event-stream"), request.headers.getAll(HttpHeaders.Accept))
            assertEquals("no-cache", request.headers[HttpHeaders.CacheControl])
        }
    }

    @Test
    fun skipReconnectEndsAfterOneConnection() {
        val reader = LineReader(skip = true)
        // After a is processed the body ends, and skipReconnect prevents a second request, so b is
        // never served.
        read(reader, HttpStatusCode.OK, "a", "b")
        assertEquals(listOf("a"), reader.processed)
        assertEquals(1, requests.size)
    }

    @Test
    fun errorStatusesThrow() {
        // A 302 status becomes RedirectResponseException with the body in its message, while 500
        // becomes HttpExceptionBase.
        val redirect = assertFailsWith<RedirectResponseException> { read(LineReader(), HttpStatusCode.Found, "moved") }
        assertContains(redirect.message!!, "moved")
        val error = assertFailsWith<HttpExceptionBase> { read(LineReader(), HttpStatusCode.InternalServerError, "boom") }
        assertEquals(500 to "boom", error.statusCode to error.message)
    }

    @Test
    fun sseTimeoutSetsNoRequestLimitAndTheSetupsSocketTimeout() {
        // The !! relies on sseTimeout always setting the HttpTimeout capability.
        fun timeouts(block: HttpRequestBuilder.() -> Unit) =
            HttpRequestBuilder().apply(block).getCapabilityOrNull(HttpTimeoutCapability)!!
                .run { requestTimeoutMillis to socketTimeoutMillis }
        assertEquals(Long.MAX_VALUE to DefaultHttpClientRequestSetup.sseSocketTimeout, timeouts { sseTimeout() })
        val custom = object : HttpClientRequestSetup { override val sseSocketTimeout = 5L }
        assertEquals(Long.MAX_VALUE to 5L, timeouts { sseTimeout(custom) })
    }
}
