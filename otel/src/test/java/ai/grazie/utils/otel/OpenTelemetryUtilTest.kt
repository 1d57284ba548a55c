/*
 * Runs the three span helpers withSpan, spannedScope and withSpanBlocking on the same block and
 * checks what the exporter receives. On success the block sees its own span as current, and that
 * span ends with status OK. A thrown exception is rethrown and recorded as ERROR with one
 * exception event. A CancellationException is rethrown but leaves status OK with no events.
 * spannedScope also waits for coroutines launched inside it before ending its span.
 */
package ai.grazie.utils.otel

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.sdk.testing.exporter.InMemorySpanExporter
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor
import kotlin.test.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class OpenTelemetryUtilTest {
    /**
     * SimpleSpanProcessor exports each span as it ends, so finishedSpanItems lists spans in the
     * order they ended.
     */
    private val exporter = InMemorySpanExporter.create()
    private val tracer = SdkTracerProvider.builder().addSpanProcessor(SimpleSpanProcessor.create(exporter)).build().get("test")
    private val names = listOf("withSpan", "spannedScope", "withSpanBlocking")

    /**
     * Each helper is wrapped in runCatching so that one failure does not stop the others, and the
     * results keep the order of names.
     */
    private fun <T> inEachSpan(block: () -> T): List<Result<T>> = runBlocking {
        listOf(
            runCatching { tracer.withSpan(names[0]) { block() } },
            runCatching { tracer.spannedScope(names[1]) { block() } },
            runCatching { tracer.withSpanBlocking(names[2]) { block() } },
        )
    }

    @Test
    fun blockRunsInsideItsOwnEndedSpan() {
        // The span id seen inside each block must match the id of the exported span with the same
        // position.
        val currentSpanIds = inEachSpan { Span.current().spanContext.spanId }.map { it.getOrThrow() }
        val spans = exporter.finishedSpanItems
        assertEquals(names, spans.map { it.name })
        assertEquals(currentSpanIds, spans.map { it.spanId })
        assertTrue(spans.all { it.status.statusCode == StatusCode.OK && it.hasEnded() })
    }

    @Test
    fun failureIsRecordedAndCancellationIsNot() {
        val failures = inEachSpan { throw IllegalStateException("boom") }
        assertEquals(List(3) { "boom" }, failures.map { (it.exceptionOrNull() as IllegalStateException).message })
        assertTrue(exporter.finishedSpanItems.all { it.status.statusCode == StatusCode.ERROR && it.events.single().name == "exception" })
        // Clears the exported spans so the cancellation check sees only its own three spans.
        exporter.reset()

        assertTrue(inEachSpan { throw CancellationException("stop") }.all { it.exceptionOrNull() is CancellationException })
        // The SDK drops the description of an OK status, so "Cancelled" is not seen here.
        assertEquals(List(3) { StatusCode.OK to 0 }, exporter.finishedSpanItems.map { it.status.statusCode to it.events.size })
    }

    @Test
    fun spannedScopeEndsAfterItsChildren() = runBlocking {
        var childDone = false
        // The child delays 20 ms and still finds no finished span, which shows the parent has not
        // ended before its child completes.
        tracer.spannedScope("parent") {
            launch {
                delay(20)
                assertTrue(exporter.finishedSpanItems.isEmpty())
                childDone = true
            }
        }
        assertTrue(childDone)
        assertEquals(listOf("parent"), exporter.finishedSpanItems.map { it.name })
    }
}
