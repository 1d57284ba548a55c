/*
 * Checks that suspendLazy computes its value only on the first invoke, that ResourceDataLoader
 * reads bytes and text both directly and through its adapters, and that use closes a Closeable.
 */
package ai.grazie.utils

import ai.grazie.utils.mpp.*
import java.io.File
import java.io.FileNotFoundException
import kotlin.io.path.createTempFile
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class UtilsTest {
    @Test
    fun suspendLazyComputesOnceOnFirstInvoke() = runBlocking {
        var runs = 0
        val lazy = suspendLazy { ++runs }
        assertEquals(0, runs)
        assertEquals(listOf(1, 1), listOf(lazy(), lazy()))
        assertEquals(1, runs)
    }

    @Test
    fun loadsBytesAndTextDirectlyAndThroughAdapters() = runBlocking {
        // In UTF-8 é takes two bytes, so héllo plus the newline is 7 bytes, as the last assertion
        // checks.
        val file = createTempFile().toFile().apply { writeText("héllo\n") }
        val path = DataLoader.Path(file.path)
        // asFunctions().asSuspend() on the wrapper still yields a RootDataLoader.
        val root: RootDataLoader = RootDataLoaderWrapper(ResourceDataLoader).asFunctions().asSuspend()
        for (loader in listOf(ResourceDataLoader, ResourceDataLoader.asFunctions().asSuspend(), root)) {
            assertContentEquals(file.readBytes(), loader.bytes(path))
            assertEquals("héllo\n", loader.text(path))
            // A path under a regular file cannot exist, and the String overload fails with
            // FileNotFoundException.
            assertFailsWith<FileNotFoundException> { loader.text(File(file, "missing").path) }
        }
        assertEquals(7, ResourceDataLoader.bytes(file.path).size)
    }

    @Test
    fun closeableIsClosedByUse() {
        val resource = object : Closeable {
            var closed = false
            override fun close() { closed = true }
        }
        resource.use { assertFalse(it.closed) }
        assertTrue(resource.closed)
    }
}
