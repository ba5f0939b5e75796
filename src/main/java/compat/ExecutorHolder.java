/*
 * An Executor that passes every task to a fixed thread pool.
 */
package compat;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a pool of the given number of threads, started as tasks arrive.
 */
public final class ExecutorHolder implements Executor {

    private final ExecutorService pool;

    public ExecutorHolder(int threads) {
        // newFixedThreadPool throws IllegalArgumentException when threads is zero or less; extra
        // tasks wait in its unbounded queue.
        this.pool = Executors.newFixedThreadPool(threads);
    }

    @Override
    public final void execute(Runnable command) {
        this.pool.execute(command);
    }
}
