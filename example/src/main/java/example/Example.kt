package example

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.text.TextTemplate
import ai.grazie.utils.Closeable
import ai.grazie.utils.auth.v5.*
import ai.grazie.utils.llm.*
import ai.grazie.utils.mpp.*
import ai.grazie.utils.suspendLazy
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class Request(val user: User)
class User(val name: String)

fun main(args: Array<String>) = runBlocking {
    val path = DataLoader.Path(args[0])
    val loaders = mapOf(
        "direct" to ResourceDataLoader,
        "functions" to ResourceDataLoader.asFunctions().asSuspend(),
        "root" to RootDataLoaderWrapper(ResourceDataLoader).asFunctions().asSuspend(),
    )
    for ((name, loader) in loaders) {
        println("$name: ${loader.bytes(path).size} bytes: ${loader.text(path)}")
    }

    val lazy = suspendLazy { println("initializer runs"); 42 }
    println("lazy: ${lazy()}, again: ${lazy()}")

    object : Closeable {
        override fun close() = println("closed")
    }.use { println("using a Closeable") }

    val chat = LLMChat.Builder().apply {
        system {
            +"""
                You are a helpful assistant.
                Follow these rules:
            """
            1 * "Answer briefly,\nin plain words."
            br()
        }
        user { +"Greet ${TextTemplate.variable(Request::user, User::name)}." }
    }.build()
    chat.messages.forEach { println("${it.role}:\n${it.text}") }

    withContext(AuthData("user token", "original user token")) {
        withServiceToken("service token") {
            println("${coroutineContext[AuthServiceToken]} beside ${coroutineContext[AuthData]}")
        }
    }
}
