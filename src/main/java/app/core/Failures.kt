/*
 * Unwraps a Result only for its exception; a success value is discarded.
 */
package app.core

/** Rethrows the exception of a failed result; a successful one passes. */
object Failures {
    fun throwOnFailure(result: Result<Any?>) {
        result.getOrThrow()
    }
}
