/*
 * Single-method callback that receives an exception; TaskDispatcher implements it by passing the
 * exception to a TaskSource's setException.
 */
package app.tasks;

public interface FailureListener {

    void onFailure(Exception exception);
}
