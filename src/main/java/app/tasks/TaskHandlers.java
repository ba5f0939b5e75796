/*
 * Holds a single Dispatcher created with the number 10, exposed as the final field tasks.
 */
package app.tasks;

import dispatch.Dispatcher;

public final class TaskHandlers {

    public final Dispatcher tasks;

    public TaskHandlers() {
        this.tasks = new Dispatcher(10);
    }
}
