/*
 * Runs one listener callback for a finished TaskSource on the executor a TaskDispatcher gave it.
 * run reads owner's listener once and casts it according to code: 15 passes the task itself to a
 * TaskListener, 16 its exception to a FailureListener, and 17 its result to a CompletionListener.
 * Any other code treats the listener as a TaskSource to finish. That path chains through the
 * Dispatcher stored in owner's lock field and registers owner three times on the task that call
 * returns.
 */
package jobs;

import app.tasks.CompletionListener;
import app.tasks.FailureListener;
import app.tasks.TaskDefaults;
import app.tasks.TaskDispatcher;
import app.tasks.TaskListener;
import app.tasks.TaskSource;

import dispatch.Dispatcher;

/**
 * The call a TaskDispatcher hands its executor for a finished task. code picks it: 15 completion,
 * 16 failure, 17 success, 18 continuation. Every caller passes false for the flag, which is unused.
 */
public final class DelayedTask implements Runnable {

    public final TaskDispatcher owner;

    public final TaskSource task;

    public final int code;

    public DelayedTask(TaskDispatcher owner, TaskSource task, int code, boolean unused) {
        this.owner = owner;
        this.task = task;
        this.code = code;
    }

    @Override
    public final void run() {
        // Read once, so every branch uses the same listener; a listener whose type does not match
        // the cast for code throws ClassCastException.
        Object listener = this.owner.listener;
        switch (this.code) {
            case 15:
                ((TaskListener) listener).onSuccess(this.task);
                return;
            case 16:
                ((FailureListener) listener).onFailure(this.task.exception);
                return;
            case 17:
                ((CompletionListener) listener).onResult(this.task.result);
                return;
            default: {
                // A failed or canceled task passes its outcome on; a result goes through the
                // continuation, and the task it returns finishes target through owner.
                TaskSource target = (TaskSource) listener;
                // Cancellation is checked before the exception, so a canceled task that also holds
                // an exception only cancels target.
                if (this.task.canceled) {
                    target.trySetCanceled();
                    return;
                }
                if (this.task.exception != null) {
                    target.setException(this.task.exception);
                    return;
                }
                TaskSource next;
                try {
                    // If the continuation throws, target fails with that exception and run returns
                    // normally.
                    next = ((Dispatcher) this.owner.lock).then(this.task.result);
                } catch (Exception e) {
                    target.setException(e);
                    return;
                }
                // Three dispatchers wrap owner on TaskDefaults.executors, as a completion
                // listener, as a failure listener and as itself; all three are added before
                // next.flushIfComplete is called.
                next.listeners.add(new TaskDispatcher(TaskDefaults.executors, (CompletionListener) this.owner));
                next.listeners.add(new TaskDispatcher(TaskDefaults.executors, (FailureListener) this.owner));
                next.listeners.add(new TaskDispatcher(TaskDefaults.executors, this.owner));
                next.flushIfComplete();
            }
        }
    }
}
