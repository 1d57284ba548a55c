/*
 * Puts the resolved original user into the coroutine context under its own key.
 */
package ai.grazie.utils.auth.v5

import ai.grazie.model.auth.GrazieUser
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class AuthVerifiedData(val originalUser: GrazieUser) : AbstractCoroutineContextElement(Key) {
    /**
     * Adding another instance to a context replaces the earlier one with this key.
     */
    companion object Key : CoroutineContext.Key<AuthVerifiedData>
}
