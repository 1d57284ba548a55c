/*
 * Bridges the suspending DataLoader and the function-producing DataLoaderFunctions in both
 * directions. Paths become relative strings for the function form. asSuspend awaits the produced
 * function on each call, asFunctions wraps each load in exportSuspending, and the root variants
 * rewrap the base conversion.
 */
package ai.grazie.utils.mpp

fun DataLoaderFunctions.bytesFunction(path: DataLoader.Path): ExportableSuspendingFunction<ByteArray> =
    bytesFunction(path.toRelativePath())

fun DataLoaderFunctions.textFunction(path: DataLoader.Path): ExportableSuspendingFunction<String> =
    textFunction(path.toRelativePath())

fun DataLoaderFunctions.asSuspend(): DataLoader {
    // Captures the receiver, since this inside the object expression refers to the anonymous
    // object.
    val that = this
    return object: DataLoader {
        override suspend fun bytes(path: DataLoader.Path): ByteArray =
            that.bytesFunction(path).invokeAndAwait()

        override suspend fun text(path: DataLoader.Path): String =
            that.textFunction(path).invokeAndAwait()
    }
}

fun DataLoader.asFunctions(): DataLoaderFunctions {
    val that = this
    return object: DataLoaderFunctions {
        override fun bytesFunction(relativePath: String): ExportableSuspendingFunction<ByteArray> =
            exportSuspending {
                that.bytes(relativePath)
            }

        override fun textFunction(relativePath: String): ExportableSuspendingFunction<String> =
            exportSuspending {
                that.text(relativePath)
            }
    }
}

// The upcast selects the base-type extension instead of recursing into this one.
fun RootDataLoaderFunctions.asSuspend(): RootDataLoader =
    RootDataLoaderWrapper((this as DataLoaderFunctions).asSuspend())

/**
 * The upcast avoids self-recursion here too, and the wrapper only adds the root marker type.
 */
fun RootDataLoader.asFunctions(): RootDataLoaderFunctions =
    RootDataLoaderFunctionsWrapper((this as DataLoader).asFunctions())
