/*
 * Adds DSL helpers: system and user run the block on a fresh PromptBuilder and pass its built text
 * to LLMChat.Builder.
 */
package ai.grazie.utils.llm

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.text.TextTemplate
import kotlin.reflect.KCallable

public fun TextTemplate.variable(vararg callables: KCallable<*>): String {
    // Callable names are joined with dots, so properties user then name give the variable path
    // user.name.
    return TextTemplate.variable(callables.joinToString(separator = ".") { callable -> callable.name })
}

public fun LLMChat.Builder.system(block: PromptBuilder.() -> Unit) {
    system(PromptBuilder().apply { block() }.build())
}

public fun LLMChat.Builder.user(block: PromptBuilder.() -> Unit) {
    user(PromptBuilder().apply { block() }.build())
}
