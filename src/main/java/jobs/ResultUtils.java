/*
 * Turns results into stored states and back, so that even a null result has a non-null state.
 */
package jobs;

/**
 * States of a coroutine's completion.
 */
public final class ResultUtils {
    /** Given back when the coroutine already took its final state. */
    public static final Object ALREADY_COMPLETING = new Object();
    /** The stored state of a null result. */
    public static final Object NULL = new Object();

    private ResultUtils() {
    }

    /**
     * Example: box(null) gives NULL and unbox(NULL) gives null again; any other value passes
     * through both unchanged.
     */
    public static Object box(Object value) {
        return value == null ? NULL : value;
    }

    /** The value a stored state stands for. */
    public static Object unbox(Object state) {
        return state == NULL ? null : state;
    }
}
