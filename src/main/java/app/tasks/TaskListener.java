/*
 * One-method callback receiving a TaskSource; TaskDispatcher wraps it as kind 1, which posts work
 * for every outcome.
 */
package app.tasks;

public interface TaskListener {

    void onSuccess(TaskSource source);
}
