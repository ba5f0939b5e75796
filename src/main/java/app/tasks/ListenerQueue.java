/*
 * Queues TaskDispatchers for one task and drains them in order, taking the lock only to poll and
 * dispatching each listener outside it.
 */
package app.tasks;

import java.util.ArrayDeque;

/**
 * The listeners queued on one task: add queues one, flush hands the finished task to each queued
 * one once, in order. Only one thread drains the queue at a time.
 */
public final class ListenerQueue {

    private final Object lock = new Object();

    private final ArrayDeque<TaskDispatcher> queue = new ArrayDeque<>();

    /**
     * True while a thread is draining; a flush that finds it set returns at once and leaves the
     * work to that thread, which also picks up listeners added in the meantime.
     */
    private boolean flushing;

    public final void add(TaskDispatcher listener) {
        synchronized (this.lock) {
            this.queue.add(listener);
        }
    }

    public final void flush(TaskSource task) {
        synchronized (this.lock) {
            if (this.flushing) {
                return;
            }
            this.flushing = true;
        }
        while (true) {
            TaskDispatcher listener;
            synchronized (this.lock) {
                listener = this.queue.poll();
                if (listener == null) {
                    // Cleared under the same lock as the empty poll, so a listener added after
                    // this point stays queued for the next flush.
                    this.flushing = false;
                    return;
                }
            }
            // Called outside the lock, so a listener may add to or flush this queue without
            // deadlocking.
            listener.dispatch(task);
        }
    }
}
