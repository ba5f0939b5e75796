/*
 * Runs DispatchTask with different int kinds, each against its own target. Kind 0 applies a
 * button's tagged layout params and runs an action. Kind 1 hands a tracker's current state to each
 * constraint listener. Kind 7 calls each execution listener in a registry. A further test checks
 * that SerialQueue hands tasks to its executor one at a time and moves on after a throwing task.
 */
package app.vpn;

import static org.junit.Assert.*;

import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import androidx.work.impl.ExecutionListener;
import androidx.work.impl.constraints.ConstraintListener;

import com.google.android.material.button.MaterialButton;

import exec.SerialQueue;
import tracking.StateTracker;
import work.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void buttonTakesTaggedParamsOnce() {
        MaterialButton button = new MaterialButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 20);
        button.setTag(params);
        Runnable action = () -> seen.add("run");
        // The first run installs the params held in the tag; the second run leaves the replacement
        // params in place, while the action runs both times, giving two entries in seen.
        new DispatchTask(button, 0, action).run();
        assertSame(params, button.getLayoutParams());
        LinearLayout.LayoutParams later = new LinearLayout.LayoutParams(1, 1);
        button.setLayoutParams(later);
        new DispatchTask(button, 0, action).run();
        assertSame(later, button.getLayoutParams());
        assertEquals(2, seen.size());
    }

    @Test
    public void stateGoesToEachListenerInOrder() {
        StateTracker tracker = new StateTracker();
        tracker.currentState = "on";
        List<ConstraintListener<Object>> listeners = List.of(s -> seen.add("1" + s), s -> seen.add("2" + s));
        // Each listener receives currentState "on" in list order, giving "1on" then "2on".
        new DispatchTask(listeners, 1, tracker).run();
        assertEquals(List.of("1on", "2on"), seen);
    }

    @Test
    public void serialQueueMovesOnWhenATaskThrows() {
        List<Runnable> handedOver = new ArrayList<>();
        // The queue is given handedOver::add as its executor; after two executes only one task has
        // been handed over, because the second waits for the first to run.
        SerialQueue queue = new SerialQueue(handedOver::add);
        queue.execute(() -> { throw new IllegalStateException(); });
        queue.execute(() -> seen.add("second"));
        assertEquals(1, handedOver.size());
        // Running the first task throws, yet the queue still hands the second one over afterwards,
        // at index 1.
        assertThrows(IllegalStateException.class, handedOver.get(0)::run);
        handedOver.get(1).run();
        assertEquals(List.of("second"), seen);
    }

    @Test
    public void listenersAddedDuringACallWaitForTheNextRun() {
        ListenerRegistry registry = new ListenerRegistry();
        ExecutionListener late = (id, reschedule) -> seen.add("late " + id);
        // The first listener adds late to the registry during its own call and logs the add's
        // result; late is not called in that same run. On the second run the first listener logs
        // again, so late's entry is at index 2.
        registry.listeners.add((id, reschedule) -> seen.add(registry.listeners.add(late) + " " + id + " " + reschedule));
        new DispatchTask(registry, 7, "w1").run();
        assertEquals(List.of("true w1 false"), seen);
        new DispatchTask(registry, 7, "w2").run();
        assertEquals("late w2", seen.get(2));
    }
}
