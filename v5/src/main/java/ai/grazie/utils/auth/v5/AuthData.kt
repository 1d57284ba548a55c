/*
 * Carries request credentials through coroutines as a context element that any suspend code can
 * read.
 */
package ai.grazie.utils.auth.v5

import ai.grazie.model.auth.GrazieAgent
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class AuthData(
    val token: String,
    val originalUserToken: String,
    val grazieAgent: GrazieAgent? = null
) : AbstractCoroutineContextElement(Key) {
    /**
     * Serves as the lookup key, so coroutineContext[AuthData] finds this element.
     */
    companion object Key : CoroutineContext.Key<AuthData>
}
