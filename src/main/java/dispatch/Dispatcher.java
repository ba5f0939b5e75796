/*
 * Implements CompletionListener by casting payload according to code. then applies payload as a
 * function; onResult either forwards the result or cancels.
 */
package dispatch;

import app.tasks.CompletionListener;
import app.tasks.TaskCompletionSource;
import app.tasks.TaskSource;

import java.util.function.Function;

/**
 * A task callback picked by code: 4 is a continuation (payload turns a result into the next task),
 * 9 passes a result on to the Dispatcher in payload, 10 is a cancellation token (payload is the task
 * that finishes when cancellation is requested) and 11 cancels the TaskCompletionSource in payload.
 */
public final class Dispatcher implements CompletionListener {

    public final int code;

    public final Object payload;

    public Dispatcher(int code) {
        // Without a payload, a new TaskSource is used, as for a cancellation token.
        this(code, new TaskSource());
    }

    public Dispatcher(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    @SuppressWarnings("unchecked")
    public final TaskSource then(Object result) {
        // An unchecked cast: payload must be a function from a result to a TaskSource, as for code
        // 4.
        return ((Function<Object, TaskSource>) this.payload).apply(result);
    }

    @Override
    public final void onResult(Object result) {
        // Code 9 passes the result unchanged to the next Dispatcher, so a chain of them ends at
        // one with another code, which cancels.
        if (this.code == 9) {
            ((Dispatcher) this.payload).onResult(result);
            return;
        }
        ((TaskCompletionSource) this.payload).source.trySetCanceled();
    }
}
