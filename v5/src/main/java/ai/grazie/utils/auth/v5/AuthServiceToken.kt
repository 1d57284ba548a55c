/*
 * Holds a service token as a coroutine context element, keyed separately from AuthData.
 */
package ai.grazie.utils.auth.v5

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class AuthServiceToken(val token: String) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<AuthServiceToken>
}
