package example

import ai.grazie.utils.Closeable
import ai.grazie.utils.mpp.*
import ai.grazie.utils.suspendLazy
import kotlinx.coroutines.runBlocking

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
}
