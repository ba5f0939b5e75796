/*
 * Accepts only the first result it is given. The method is synchronized, so concurrent callers see
 * a single winner, and every later call gets ALREADY_COMPLETING while the state stays unchanged.
 */
package coroutines;

import jobs.ResultUtils;

/**
 * A coroutine's completion: it takes one final state, the first result it is given.
 */
public class CoroutineNode {
    private Object state;

    /** Stores the result as the final state and gives it back, or ALREADY_COMPLETING if one was stored before. */
    public synchronized Object tryResume(Object result) {
        if (state != null) {
            return ResultUtils.ALREADY_COMPLETING;
        }
        state = ResultUtils.box(result);
        return state;
    }
}
