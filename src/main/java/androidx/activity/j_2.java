package androidx.activity;

import app.tasks.TaskDispatcher;
import app.tasks.TaskSource;

/**
 * What a kind-0 TaskDispatcher runs when its task was canceled (kind 13, the only one used): its
 * listener, a continuation, cancels the task that it completes.
 */
public final class j_2 implements Runnable {

    public final TaskDispatcher owner;

    public j_2(int kind, TaskDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TaskDispatcher continuation = (TaskDispatcher) this.owner.listener;
        ((TaskSource) continuation.listener).trySetCanceled();
    }
}
