/*
 * Runs tasks one at a time. execute queues each command wrapped in a DispatchTask tied to this
 * queue, and scheduleNext passes the tasks to the executor one by one.
 */
package exec;

import app.vpn.DispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in order, on executor.
 */
public final class SerialQueue implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    private final Executor executor;

    private Runnable active;

    public SerialQueue(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final synchronized void execute(Runnable command) {
        this.tasks.add(new DispatchTask(command, this));
        // Only an idle queue starts a task at once; otherwise the running task's call to
        // scheduleNext picks this one up later.
        if (this.active == null) {
            scheduleNext();
        }
    }

    /**
     * Hands the next waiting task to the executor. Each task calls this when it ends.
     */
    public final synchronized void scheduleNext() {
        // Sets active to null when the queue is empty, so the next execute starts the chain again.
        this.active = this.tasks.poll();
        if (this.active != null) {
            this.executor.execute(this.active);
        }
    }
}
