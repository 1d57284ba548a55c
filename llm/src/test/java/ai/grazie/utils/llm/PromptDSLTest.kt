/*
 * Checks that each role block of the chat DSL becomes one message with normalized text, and that
 * variable joins property names with dots.
 */
package ai.grazie.utils.llm

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChat.Role.SYSTEM
import ai.grazie.model.llm.chat.v5.LLMChat.Role.USER
import ai.grazie.text.TextTemplate
import kotlin.test.*

class PromptDSLTest {
    class A(val b: B)
    class B(val c: String)

    @Test
    fun buildsOneMessagePerBlock() {
        val chat = LLMChat.Builder().apply {
            system {
                +"  You help.  \n\n   Be brief. "
                br()
            }
            user {
                // n * text prefixes "n." and two spaces, trims each line, drops blank lines and
                // indents continuation lines by four spaces, whatever the width of n.
                3 * " first \n\n   second "
                12 * "twelfth"
            }
        }.build()
        /**
         * The unary plus trims lines and drops blank ones, and br() appends one more newline.
         */
        assertEquals(
            listOf(
                LLMChat.Message(SYSTEM, "You help.\nBe brief.\n\n"),
                LLMChat.Message(USER, "3.  first\n    second\n12.  twelfth\n"),
            ),
            chat.messages,
        )
    }

    @Test
    fun variableJoinsCallableNamesWithDots() {
        assertEquals(TextTemplate.variable("b.c"), TextTemplate.variable(A::b, B::c))
    }
}
