/*
 * Holds two shared static executor objects created once at class load: the ExecutorProvider that
 * TaskCompletionSource passes to TaskDispatcher, and an ExecutorHolder built with argument 1.
 */
package app.tasks;

import compat.ExecutorHolder;
import executors.ExecutorProvider;

public abstract class TaskDefaults {

    public static final ExecutorProvider executors;

    public static final ExecutorHolder threadPool;

    static {
        executors = new ExecutorProvider();
        threadPool = new ExecutorHolder(1);
    }
}
