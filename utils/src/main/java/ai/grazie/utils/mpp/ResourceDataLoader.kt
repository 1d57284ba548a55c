/*
 * Loads a whole file as bytes or text through java.io.File, resolving toRelativePath against the
 * working directory.
 */
package ai.grazie.utils.mpp

import java.io.File

object ResourceDataLoader : DataLoader {
    override suspend fun bytes(path: Path): ByteArray = File(path.toRelativePath()).readBytes()
    /**
     * Kotlin's readText decodes as UTF-8 when no charset is given.
     */
    override suspend fun text(path: Path): String = File(path.toRelativePath()).readText()
}
