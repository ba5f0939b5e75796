/*
 * Wraps a TaskSource so outside code can complete it. trySetException records a failure only once.
 * The Dispatcher constructor adds a listener to another task's listener queue.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;
import dispatch.Dispatcher;

public final class TaskCompletionSource {

    public final TaskSource source;

    public TaskCompletionSource() {
        this.source = new TaskSource();
    }

    public final boolean trySetException(Exception exception) {
        TaskSource task = this.source;
        Preconditions.checkNotNull(exception, "Exception must not be null");
        // The complete check and both writes share the task's lock, so of several racing calls
        // only the first returns true; listeners are flushed only after the lock is released.
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
        return true;
    }

    public TaskCompletionSource(Dispatcher dispatcher) {
        this.source = new TaskSource();
        Dispatcher dispatcher2 = new Dispatcher(11, this);
        TaskSource task = (TaskSource) dispatcher.payload;
        task.listeners.add(new TaskDispatcher(TaskDefaults.executors, new Dispatcher(9, dispatcher2)));
        task.flushIfComplete();
    }
}
