/*
 * Lists the outcomes a report run can end with.
 */
package app.mainui;

/** Outcome of a report run; ReportWorker retries on RETRY. */
public enum SyncResult {
    OK,
    NOT_ENROLLED,
    REMOVED,
    RETRY
}
