// Stand-in for the inference engine's execution context, which no registry here serves.
package io.kinference.model

import kotlin.coroutines.CoroutineContext

class ExecutionContext(val coroutineContext: CoroutineContext, val checkCancelled: () -> Unit)
