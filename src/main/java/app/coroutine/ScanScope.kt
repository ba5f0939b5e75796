/*
 * Declares a scan call that takes a possibly null report and a continuation and returns an untyped
 * result.
 */
package app.coroutine

import kotlin.coroutines.Continuation

/** Where a selected report is scanned; scan may suspend and then resumes the continuation. */
interface ScanScope {
    fun scan(report: ScanReport?, continuation: Continuation<Any?>): Any?
}
