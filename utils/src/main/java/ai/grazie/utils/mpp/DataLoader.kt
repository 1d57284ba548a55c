package ai.grazie.utils.mpp

/**
 * Suspending loader of data by path; the String forms take a relative path.
 */
interface DataLoader {
    suspend fun bytes(path: Path): ByteArray
    suspend fun text(path: Path): String

    suspend fun bytes(relativePath: String): ByteArray = bytes(Path(relativePath))
    suspend fun text(relativePath: String): String = text(Path(relativePath))

    data class Path(val relativePath: String) {
        fun toRelativePath(): String = relativePath
    }
}

typealias Path = DataLoader.Path
