/*
 * Holds a failed coroutine's exception and a handled flag, both fixed at construction.
 */
package jobs;

/**
 * The final state of a coroutine that failed.
 */
public final class FailureResult {
    public final Throwable exception;
    public final boolean handled;

    public FailureResult(Throwable exception, boolean handled) {
        this.exception = exception;
        this.handled = handled;
    }
}
