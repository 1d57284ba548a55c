package ai.grazie.utils.otel

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.extension.kotlin.asContextElement
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

private fun Span.completeWithResult(result: Result<*>) {
    val ex = result.exceptionOrNull()
    when {
        ex == null -> {
            setStatus(StatusCode.OK)
        }

        // Cancellation is not treated as a failure: the span gets OK status with a "Cancelled"
        // description and no recorded exception. The coroutines CancellationException is this same
        // class on the JVM.
        ex is CancellationException -> {
            setStatus(StatusCode.OK, "Cancelled")
        }

        else -> {
            setStatus(StatusCode.ERROR)
            recordException(ex)
        }
    }
    // end() runs on every path, so no span is left open.
    end()
}

/**
 * Runs the [block] inside the span constructed by [this] [Tracer].
 * The span is started before the [block] and ended after it.
 * If there are any exceptions inside the [block], they are recorded to the span.
 *
 * The only difference with [spannedScope] is which [CoroutineContext] is selected for [block] execution:
 * [spannedScope] uses [coroutineScope] to create a new [CoroutineContext],
 * this functions just starts running [block] immediately, with transparent context.
 *
 * @param name what to name the span.
 * By OpenTelemetry standards, it is best-practice to make the name low-cardinality and specify the operation in general: e.g. "GET /my/endpoint/path", "cacheRequest", "run inference <model>", etc.
 * We also want to specify the scope of the operation: e.g. "run embedding inference".
 *
 * @return the result of the [block]
 * */
public suspend fun <T> Tracer.withSpan(name: String, block: suspend () -> T): T {
    val span = spanBuilder(name).startSpan()

    // runCatching catches every Throwable, including cancellation, so the span is always ended.
    // The original failure is rethrown afterwards by getOrThrow.
    val result = runCatching {
        // The span is carried as a coroutine context element so it stays current across
        // suspensions and thread switches, which a thread-local makeCurrent scope would not
        // survive.
        withContext(span.asContextElement()) {
            return@withContext block()
        }
    }

    span.completeWithResult(result)

    return result.getOrThrow()
}

/**
 * Runs the [block] inside the span constructed by [this] [Tracer].
 * The span is started before [coroutineScope] and its creation and ended after [coroutineScope] is complete.
 * If there are any exceptions inside the [block], they are recorded to the span.
 *
 * @param name what to name the span.
 * By OpenTelemetry standards, it is best-practice to make the name low-cardinality and specify the operation in general: e.g. "GET /my/endpoint/path", "cacheRequest", "run inference <model>", etc.
 * We also want to specify the scope of the operation: e.g. "run embedding inference".
 *
 * @return the result of the [block]
 * */
public suspend fun <T> Tracer.spannedScope(name: String, block: suspend CoroutineScope.() -> T): T {
    return withSpan(name) {
        // coroutineScope waits for all children launched by block, so the span covers them, and a
        // failing child is recorded on it.
        coroutineScope(block)
    }
}


/**
 * Runs the given, non-suspending [block] inside a span constructed by [this] [Tracer].
 * The span is started before the [block] and ended after it.
 * Unlike [spannedScope], the span is added to the current scope and will propagate through the scope.
 * If there are any exceptions inside the [block], they are recorded to the span.
 *
 * @param name what to name the span.
 * By OpenTelemetry standards, it is best-practice to make the name low-cardinality and specify the operation in general: e.g. "GET /my/endpoint/path", "cacheRequest", "run inference <model>", etc.
 * We also want to specify the scope of the operation: e.g. "run embedding inference".
 *
 * @param block the function to run in the scope of the span.
 *
 * @return the result of the [block]
 * */
public fun <T> Tracer.withSpanBlocking(name: String, block: () -> T): T {
    val span = spanBuilder(name).startSpan()

    val result = runCatching {
        // use closes the scope, restoring the previous current context, before the span is
        // completed.
        span.makeCurrent().use {
            return@runCatching block()
        }
    }

    span.completeWithResult(result)

    return result.getOrThrow()
}
