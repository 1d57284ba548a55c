// Stand-in for the local model library's execution context, which no registry here serves.
package ai.grazie.model.local

import kotlin.coroutines.CoroutineContext

class LocalExecutionContext(val context: CoroutineContext, val cancelled: () -> Unit)
