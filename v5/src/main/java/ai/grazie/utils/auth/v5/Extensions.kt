/*
 * Runs a block with a service token installed in its coroutine context.
 */
package ai.grazie.utils.auth.v5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun <T> withServiceToken(token: String, block: suspend CoroutineScope.() -> T): T =
    withContext(AuthServiceToken(token)) {
        // Returns the block's result, and the token leaves the context once the block finishes.
        block()
    }
