/*
 * Holds a one-shot outcome under lock and, after any completion, flushes ListenerQueue so that
 * each queued TaskDispatcher receives this task. setResult and setException throw on a second
 * completion, while trySetCanceled reports one by returning false. In every case the first
 * completion wins.
 */
package app.tasks;

/**
 * A task that finishes once, with a result, an exception or cancellation, and then hands itself to
 * the listeners queued on it.
 */
public final class TaskSource {

    /**
     * Guards complete, canceled, result and exception.
     */
    public final Object lock = new Object();

    public final ListenerQueue listeners = new ListenerQueue();

    public boolean complete;

    public boolean canceled;

    public Object result;

    public Exception exception;

    /**
     * A task that is unfinished, canceled or failed is not successful.
     */
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && !this.canceled && this.exception == null;
        }
    }

    public final void setResult(Object result) {
        synchronized (this.lock) {
            if (this.complete) {
                // The cause is the stored exception, which is null when the task finished with a
                // result or was canceled.
                throw new StateException("Task is already complete", this.exception);
            }
            this.complete = true;
            this.result = result;
        }
        // Flushed outside the lock, so listeners can read this task's state without blocking.
        this.listeners.flush(this);
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new StateException("Task is already complete", this.exception);
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.flush(this);
    }

    public final boolean trySetCanceled() {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.canceled = true;
        }
        this.listeners.flush(this);
        return true;
    }

    /**
     * Hands the task to the listeners queued so far if it has already finished.
     */
    public final void flushIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.flush(this);
    }
}
