/*
 * Declares the success callback that receives a task's result.
 */
package app.tasks;

public interface CompletionListener {

    /**
     * Takes the result of a task that succeeded.
     */
    void onResult(Object result);
}
