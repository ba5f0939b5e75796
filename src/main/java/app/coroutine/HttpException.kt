/*
 * Defines an unchecked exception whose companion holds one shared ScanReport.
 */
package app.coroutine

/** A failed HTTP exchange. Its companion's default is the report that stands for no report. */
class HttpException : RuntimeException() {
    companion object {
        val default = ScanReport()
    }
}
