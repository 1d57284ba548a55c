/*
 * Checks that the auth elements use distinct keys, so they sit side by side in one coroutine
 * context, where a later AuthData replaces an earlier one. withServiceToken changes the token only
 * inside its block.
 */
package ai.grazie.utils.auth.v5

import ai.grazie.model.auth.GrazieUser
import kotlin.coroutines.coroutineContext
import kotlin.test.*
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AuthContextTest {
    @Test
    fun elementsSitSideBySideAndAuthDataIsReplaced() {
        val verified = AuthVerifiedData(GrazieUser("user"))
        // Adding a second AuthData replaces the first, so c and d win.
        val context = AuthData("a", "b") + AuthServiceToken("service") + verified + AuthData("c", "d")
        assertEquals(AuthData("c", "d"), context[AuthData])
        assertEquals(AuthServiceToken("service"), context[AuthServiceToken])
        assertEquals(verified, context[AuthVerifiedData])
    }

    @Test
    fun withServiceTokenAppliesOnlyInsideBlock() = runBlocking {
        withContext(AuthData("a", "b") + AuthServiceToken("outer")) {
            val inside = withServiceToken("inner") { coroutineContext[AuthServiceToken] to coroutineContext[AuthData] }
            assertEquals(AuthServiceToken("inner") to AuthData("a", "b"), inside)
            // After the block the outer token is current again.
            assertEquals(AuthServiceToken("outer"), coroutineContext[AuthServiceToken])
        }
    }
}
