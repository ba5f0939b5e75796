/*
 * Adapts several listener types to a task's completion through a kind number fixed by the chosen
 * constructor: 0 for another TaskDispatcher, 1 for TaskListener, 2 for FailureListener, 3 for
 * CompletionListener and 4 for a Dispatcher paired with a TaskSource. dispatch checks the finished
 * task's state for that kind and posts a runnable to the executor when it matches. Kind 0 posts
 * only for a canceled task, while kinds 1 and 4 post every time. The class also acts as a listener
 * itself, forwarding onResult and onFailure to the TaskSource held in listener.
 */
package app.tasks;

import java.util.concurrent.Executor;

import dispatch.Dispatcher;
import jobs.DelayedTask;

public final class TaskDispatcher implements CompletionListener, FailureListener {

    public final int kind;

    public final Object listener;

    /**
     * For kind 4 this field holds the Dispatcher argument; every other constructor stores a fresh
     * Object.
     */
    public final Object lock;

    public final Executor executor;

    public TaskDispatcher(Executor executor, TaskDispatcher callback) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        ((TaskSource) this.listener).setException(exception);
    }

    public final void dispatch(TaskSource task) {
        switch (this.kind) {
            case 0:
                if (task.canceled) {
                    synchronized (this.lock) {
                    }
                    this.executor.execute(new CancelContinuation(this));
                    return;
                }
                return;
            case 1:
                synchronized (this.lock) {
                }
                this.executor.execute(new DelayedTask(this, task, 15, false));
                return;
            case 2:
                // Example for kind 2: a failed task posts a DelayedTask with code 16, while a
                // successful or canceled task posts nothing.
                if (!task.isSuccessful() && !task.canceled) {
                    synchronized (this.lock) {
                    }
                    this.executor.execute(new DelayedTask(this, task, 16, false));
                    return;
                }
                return;
            case 3:
                if (task.isSuccessful()) {
                    synchronized (this.lock) {
                    }
                    this.executor.execute(new DelayedTask(this, task, 17, false));
                    return;
                }
                return;
            default:
                // Kind 4 posts a DelayedTask with code 18 whatever the task's outcome.
                this.executor.execute(new DelayedTask(this, task, 18, false));
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        ((TaskSource) this.listener).setResult(obj);
    }

    public TaskDispatcher(Executor executor, TaskListener listener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public TaskDispatcher(Executor executor, FailureListener listener) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public TaskDispatcher(Executor executor, CompletionListener listener) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public TaskDispatcher(Executor executor, Dispatcher listener, TaskSource task) {
        this.kind = 4;
        this.executor = executor;
        // For kind 4 the Dispatcher sits in lock and the TaskSource in listener, so onResult and
        // onFailure forward to that source.
        this.lock = listener;
        this.listener = task;
    }
}
