// Stand-in for the LLM chat model library, which no registry here serves: a chat is its messages in order.
package ai.grazie.model.llm.chat.v5

data class LLMChat(val messages: List<Message>) {
    enum class Role { SYSTEM, USER }

    data class Message(val role: Role, val text: String)

    class Builder {
        private val messages = mutableListOf<Message>()

        fun system(text: String) {
            messages += Message(Role.SYSTEM, text)
        }

        fun user(text: String) {
            messages += Message(Role.USER, text)
        }

        fun build(): LLMChat = LLMChat(messages.toList())
    }
}
