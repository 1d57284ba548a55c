/*
 * Provides the socket timeout that sseTimeout uses, 60000 ms by default, and builds an
 * HttpExceptionBase from an error response.
 */
package ai.grazie.utils.http

import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

interface HttpClientRequestSetup {
    /** Socket timeout of an event stream, in milliseconds. */
    val sseSocketTimeout: Long
}

object DefaultHttpClientRequestSetup : HttpClientRequestSetup {
    override val sseSocketTimeout: Long = 60_000
}

/**
 * Suspends to read the whole body as the message, so a 500 response with body boom gives
 * statusCode 500 and message boom.
 */
suspend fun HttpExceptionBase.Companion.of(response: HttpResponse): HttpExceptionBase =
    HttpExceptionBase(response.status.value, response.bodyAsText())
