/*
 * Converts a local execution context into a KInference execution context.
 */
package ai.grazie.utils.ki

import ai.grazie.model.local.LocalExecutionContext
import io.kinference.model.ExecutionContext

/**
 * Passes this context's context and cancelled values straight through.
 */
fun LocalExecutionContext.toKiContext(): ExecutionContext = ExecutionContext(this.context, cancelled)
