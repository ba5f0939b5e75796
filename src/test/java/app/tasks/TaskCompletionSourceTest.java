/*
 * Checks how a task completion source settles and how listeners on its TaskSource fire. The result
 * settles only once, and listeners run only after the main looper is idled. A token's task
 * completing cancels the source. A continuation dispatcher finishes a downstream task with
 * whatever its returned task ends with. Every listener appends to the shared seen list, so the
 * assertions check both which callbacks ran and their order.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionSourceTest {
    private final List<Object> seen = new ArrayList<>();

    /**
     * Registers three dispatchers in a fixed order: one logs "complete", the failure listener logs
     * the exception and the completion listener logs the result. The assertions show that a
     * failure logs only through the first two and a result only through the first and third.
     */
    private TaskSource listened(TaskSource task) {
        task.listeners.add(new TaskDispatcher(TaskDefaults.executors, (TaskListener) t -> seen.add("complete")));
        task.listeners.add(new TaskDispatcher(TaskDefaults.executors, (FailureListener) seen::add));
        task.listeners.add(new TaskDispatcher(TaskDefaults.executors, (CompletionListener) seen::add));
        return task;
    }

    @Test
    public void completesOnceAndFiresByKind() {
        TaskCompletionSource source = new TaskCompletionSource();
        listened(source.source);
        Exception first = new Exception("first");
        assertTrue(source.trySetException(first));
        // The first exception has already settled the task, so a second try returns false, and a
        // plain setResult throws StateException instead of overwriting it.
        assertFalse(source.trySetException(new Exception("second")));
        assertThrows(StateException.class, () -> source.source.setResult("late"));
        // Listeners are delivered through the main looper, so seen stays empty until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete", first), seen);

        seen.clear();
        listened(new TaskSource()).setResult("ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete", "ok"), seen);
    }

    @Test
    public void tokenCancelsSource() {
        TaskHandlers handlers = new TaskHandlers();
        TaskCompletionSource source = new TaskCompletionSource(handlers.tasks);
        // Completing the token's TaskSource, even with a null result, cancels this source; only
        // the "complete" listener logs, because a cancel is neither a failure nor a result.
        listened(source.source);
        ((TaskSource) handlers.tasks.payload).setResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(source.source.canceled);
        assertEquals(List.of("complete"), seen);
    }

    @Test
    public void continuationFinishesWithTheNextTask() {
        TaskSource next = new TaskSource();
        TaskSource done = continued(next);
        next.setResult("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", done.result);

        TaskSource canceled = new TaskSource();
        done = continued(canceled);
        canceled.trySetCanceled();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.canceled);
    }

    /**
     * Once first completes with "a" and the looper runs, the Dispatcher calls the continuation,
     * which ignores "a" and returns next; done then mirrors next, taking its result "b" or its
     * cancellation.
     */
    private TaskSource continued(TaskSource next) {
        TaskSource first = new TaskSource();
        TaskSource done = new TaskSource();
        Function<Object, TaskSource> continuation = r -> next;
        first.listeners.add(new TaskDispatcher(TaskDefaults.executors, new Dispatcher(4, continuation), done));
        first.setResult("a");
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }
}
