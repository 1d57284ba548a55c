/*
 * Reads a server-sent event stream over Ktor, handing each response body to a StreamReader that
 * reads, checks and processes events. Every round calls beforeConnect, executes the request and
 * throws for a non-success status before any event is read, which ends readStream instead of
 * reconnecting. When a body ends without a last event, the loop waits reconnectDelay and connects
 * again unless skipReconnect returns true.
 */
package ai.grazie.utils.http.stream

import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import ai.grazie.utils.http.DefaultHttpClientRequestSetup
import ai.grazie.utils.http.HttpClientRequestSetup
import ai.grazie.utils.http.of
import io.ktor.client.HttpClient
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.utils.io.charsets.MalformedInputException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Reads a server-sent event stream, reconnecting until the last event is received or reconnecting is skipped */
suspend fun <T> HttpClient.readStream(
    request: HttpRequestBuilder,
    streamReader: StreamReader<T>
) {
    // Headers are added once outside the loop, so every reconnect sends them.
    request.accept(ContentType.Text.EventStream)
    request.headers.append(HttpHeaders.CacheControl, "no-cache")

    while (isActive) {
        // Runs before each connection, letting the reader change the request for a reconnect.
        streamReader.beforeConnect(request)

        val wasLastEvent = prepareRequest(request).execute { response ->
            handleExceptionResponse(response)

            val channel = response.bodyAsChannel()
            while (this@readStream.isActive && !channel.isClosedForRead) {
                // A null event ends this connection as not-last, which leads to the reconnect
                // check.
                val result = streamReader.readEvent(channel) ?: return@execute false

                // The last event is not passed to processEvent.
                if (streamReader.isLastEvent(result)) return@execute true

                streamReader.processEvent(result)
            }
            false
        }

        if (wasLastEvent || streamReader.skipReconnect()) break
        delay(streamReader.reconnectDelay())
    }
}

/** Increase default socket timeout for stream endpoint */
fun HttpRequestBuilder.sseTimeout(setup: HttpClientRequestSetup = DefaultHttpClientRequestSetup) {
    timeout {
        // An unbounded request time leaves only the socket idle timeout to end a quiet stream.
        requestTimeoutMillis = Long.MAX_VALUE
        socketTimeoutMillis = setup.sseSocketTimeout
    }
}

private suspend fun handleExceptionResponse(response: HttpResponse) {
    val statusCode = response.status

    // Response status code does not represent exception
    if (statusCode.isSuccess()) return

    when (statusCode.value) {
        in 300..399 -> {
            // If the 3xx body cannot be decoded, a placeholder text is used instead.
            val exceptionResponseText = try {
                response.bodyAsText()
            } catch (e: MalformedInputException) {
                "<body failed decoding>"
            }
            throw RedirectResponseException(response, exceptionResponseText)
        }
        else -> throw HttpExceptionBase.of(response)
    }
}
