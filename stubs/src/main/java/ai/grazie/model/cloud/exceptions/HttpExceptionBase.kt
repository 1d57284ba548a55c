// Stand-in for the cloud model library's HTTP exception, which no registry here serves.
package ai.grazie.model.cloud.exceptions

open class HttpExceptionBase(val statusCode: Int, message: String) : Exception(message) {
    companion object
}
