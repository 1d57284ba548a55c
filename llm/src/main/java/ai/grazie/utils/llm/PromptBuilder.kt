/*
 * Accumulates prompt text in one buffer, where unary plus appends trimmed non-blank lines and Int
 * times String appends a numbered item with hanging indent. build returns everything appended so
 * far.
 */
package ai.grazie.utils.llm

import kotlin.math.max

/**
 * Builder for [ai.grazie.model.llm.chat.v5.LLMChat] system and user instructions
 */

class PromptBuilder internal constructor() {
    private var content: StringBuilder = StringBuilder()
    private val indent: Int = 4

    public operator fun String.unaryPlus() {
        content.append(this.lines().map { it.trim() }.filter { it.isNotBlank() }.joinToString("") { "$it\n" })
    }

    public operator fun Int.times(value: String) {
        content.append(value.lines().map { it.trim() }.filter { it.isNotBlank() }.mapIndexed { index, it ->
            if (index == 0) {
                indent("$this. ") + it + "\n"
            } else {
                indent() + it + "\n"
            }
        }.joinToString(""))
    }

    public fun br() {
        content.append("\n")
    }

    /**
     * Pads to column 4 with at least one space: "1. " gets one space, a continuation line gets
     * four, and "10. " still gets one.
     */
    private fun indent(prefix: String = ""): String = prefix + " ".repeat(max(1, indent - prefix.length))

    internal fun build(): String = content.toString()
}
