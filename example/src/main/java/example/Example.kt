/*
 * Runs the library's utilities in turn inside runBlocking and prints what each yields: a file read
 * through three loaders, a lazy value, a Closeable in use, a chat built with the prompt DSL,
 * nested auth context elements, padded tensors and spans sent to a printing exporter. The first
 * argument is the path to load and is required. The second is an optional address whose event
 * stream is read last; without it the program ends after tracing.
 */
package example

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import ai.grazie.text.TextTemplate
import ai.grazie.utils.Closeable
import ai.grazie.utils.auth.v5.*
import ai.grazie.utils.http.stream.*
import ai.grazie.utils.ki.TensorUtils
import ai.grazie.utils.llm.*
import ai.grazie.utils.otel.*
import ai.grazie.utils.mpp.*
import ai.grazie.utils.suspendLazy
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor
import io.opentelemetry.sdk.trace.export.SpanExporter
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Request and User are here only so that TextTemplate.variable can name them by property
 * reference, which joins the names as user.name.
 */
class Request(val user: User)
class User(val name: String)

/** Reads the `data:` lines of an event stream; `data: [DONE]` is the last event. */
class DataLineReader : StreamReader<String> {
    override fun beforeConnect(request: HttpRequestBuilder) = println("connecting to ${request.url.buildString()}")

    /**
     * Skips each line without the data: prefix and returns the rest trimmed, so data: [DONE] gives
     * [DONE], which isLastEvent ends on; a null line means this connection's body is over, so it
     * returns null.
     */
    override suspend fun readEvent(channel: ByteReadChannel): String? {
        while (true) {
            val line = channel.readUTF8Line() ?: return null
            if (line.startsWith("data:")) return line.removePrefix("data:").trim()
        }
    }

    override fun isLastEvent(event: String) = event == "[DONE]"
    override suspend fun processEvent(event: String) = println("event: $event")
    /**
     * Because this is false, a connection that ends before [DONE] is reopened after the 1000 ms
     * delay below.
     */
    override fun skipReconnect() = false
    override fun reconnectDelay() = 1000L
}

fun main(args: Array<String>) = runBlocking {
    val path = DataLoader.Path(args[0])
    // The same file is read through the loader itself, through the function adapter turned back
    // into a suspending loader, and through the root wrapper, so each line should print the same
    // byte count and text.
    val loaders = mapOf(
        "direct" to ResourceDataLoader,
        "functions" to ResourceDataLoader.asFunctions().asSuspend(),
        "root" to RootDataLoaderWrapper(ResourceDataLoader).asFunctions().asSuspend(),
    )
    for ((name, loader) in loaders) {
        println("$name: ${loader.bytes(path).size} bytes: ${loader.text(path)}")
    }

    // The initializer runs only on the first call, so "initializer runs" prints once and both
    // calls give 42.
    val lazy = suspendLazy { println("initializer runs"); 42 }
    println("lazy: ${lazy()}, again: ${lazy()}")

    object : Closeable {
        override fun close() = println("closed")
    }.use { println("using a Closeable") }

    val chat = LLMChat.Builder().apply {
        system {
            +"""
                You are a helpful assistant.
                Follow these rules:
            """
            // n * text adds a numbered item, giving "1.  Answer briefly," with the second line
            // indented four spaces; the unary plus above trims each line and drops blank ones, and
            // br() ends the message with a blank line.
            1 * "Answer briefly,\nin plain words."
            br()
        }
        // The placeholder comes out as {{user.name}}.
        user { +"Greet ${TextTemplate.variable(Request::user, User::name)}." }
    }.build()
    chat.messages.forEach { println("${it.role}:\n${it.text}") }

    // AuthServiceToken and AuthData have separate keys, so both are present inside
    // withServiceToken, and the token is gone again after its block.
    withContext(AuthData("user token", "original user token")) {
        withServiceToken("service token") {
            println("${coroutineContext[AuthServiceToken]} beside ${coroutineContext[AuthData]}")
        }
    }

    // Ragged rows are right-padded: [1, 2, 3] and [4] give shape [2, 3] with values 1, 2, 3, 4, 0,
    // 0, and the batched Boolean list becomes a single row of shape [1, 2].
    for (tensor in listOf(
        TensorUtils.createInteger2DArray(listOf(listOf(1, 2, 3), listOf(4))),
        TensorUtils.createInteger3DArray(listOf(listOf(listOf(1, 2), listOf(3)), listOf(listOf(4)))),
        TensorUtils.createBatchedBoolean2DArray(listOf(true, false)),
    )) println("tensor ${tensor.shape.toList()}: ${tensor.values}")

    // Prints each ended span with its status code and reports every export, flush and shutdown as
    // succeeded.
    val printingExporter = object : SpanExporter {
        override fun export(spans: Collection<SpanData>): CompletableResultCode {
            spans.forEach { println("span ${it.name} ended: ${it.status.statusCode}") }
            return CompletableResultCode.ofSuccess()
        }
        override fun flush(): CompletableResultCode = CompletableResultCode.ofSuccess()
        override fun shutdown(): CompletableResultCode = CompletableResultCode.ofSuccess()
    }
    val tracer = SdkTracerProvider.builder().addSpanProcessor(SimpleSpanProcessor.create(printingExporter)).build().get("example")
    // Each helper runs once with work succeeding and once with it throwing; runCatching prints
    // Success(done) or the failure, and the failing spans end with status ERROR.
    for (fails in listOf(false, true)) {
        fun work() = if (fails) error("failed on purpose") else "done"
        println(runCatching { tracer.withSpan("withSpan") { work() } })
        println(runCatching { tracer.spannedScope("spannedScope") { work() } })
        println(runCatching { tracer.withSpanBlocking("withSpanBlocking") { work() } })
    }

    val address = args.getOrNull(1) ?: return@runBlocking
    // sseTimeout sets the request's HttpTimeout capability, with no request limit and a 60000 ms
    // socket timeout by default, and the installed plugin applies it.
    HttpClient(CIO) { install(HttpTimeout) }.use { client ->
        try {
            client.readStream(HttpRequestBuilder().apply { url(address); sseTimeout() }, DataLineReader())
        } catch (e: HttpExceptionBase) {
            println("error ${e.statusCode}: ${e.message}")
        } catch (e: ResponseException) {
            println(e.message)
        }
    }
}
