/*
 * On run, follows two listener links, first from owner to a TaskDispatcher and then from that to a
 * TaskSource, and cancels that task; trySetCanceled does nothing if the task has already finished.
 */
package app.tasks;

/**
 * What a kind-0 TaskDispatcher runs when its task was canceled: its listener, a continuation,
 * cancels the task that it completes.
 */
public final class CancelContinuation implements Runnable {

    public final TaskDispatcher owner;

    public CancelContinuation(TaskDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TaskDispatcher continuation = (TaskDispatcher) this.owner.listener;
        ((TaskSource) continuation.listener).trySetCanceled();
    }
}
