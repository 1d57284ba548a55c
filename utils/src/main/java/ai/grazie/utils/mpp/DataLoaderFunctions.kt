/*
 * Describes data loading as factories of exportable suspending functions, one per relative path.
 */
package ai.grazie.utils.mpp

interface DataLoaderFunctions {
    fun bytesFunction(relativePath: String): ExportableSuspendingFunction<ByteArray>
    fun textFunction(relativePath: String): ExportableSuspendingFunction<String>
}
