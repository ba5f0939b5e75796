/*
 * Tests three coroutine helpers with direct calls and hand-built blocks and continuations, without
 * any dispatcher. ChannelFactory is checked for the channel class, capacity and overflow policy
 * that each capacity and flag produce. CoroutineRunner is checked for how a block's return value,
 * its thrown exception or a wrong arity comes back to the caller. ContextSuspendLambda is checked
 * for which scan report reaches the scope and how a failure on resume reaches the completion.
 */
package app.core;

import static org.junit.Assert.*;

import app.coroutine.ContextSuspendLambda;
import app.coroutine.HttpException;
import app.coroutine.ScanReport;
import app.coroutine.ScanScope;
import channels.BufferOverflow;
import channels.BufferedChannel;
import channels.Channel;
import channels.ChannelCapacity;
import continuation.CoroutineState;
import coroutines.CoroutineNode;
import functions.Block;
import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class CoroutinePartsTest {
    /**
     * Checks the channel's class through instanceof BufferedChannel, then its two public fields.
     */
    private static void check(Channel c, boolean buffered, int capacity, BufferOverflow overflow) {
        assertEquals(buffered, c instanceof BufferedChannel);
        assertEquals(capacity, c.capacity);
        assertEquals(overflow, c.onBufferOverflow);
    }

    @Test
    public void channelFactoryMapsCapacityAndOverflow() {
        BufferOverflow s = BufferOverflow.SUSPEND, old = BufferOverflow.DROP_OLDEST, late = BufferOverflow.DROP_LATEST;
        // Capacity -2 with SUSPEND stays a plain channel at ChannelCapacity.DEFAULT, but with a
        // drop policy it becomes a one-slot buffered channel that keeps that policy.
        check(ChannelFactory.createChannel(-2, s, 0), false, ChannelCapacity.DEFAULT, s);
        check(ChannelFactory.createChannel(-2, late, 0), true, 1, late);
        // Capacity -1 becomes a one-slot buffered channel that drops the oldest element, when
        // overflow is SUSPEND or when flag 2 overrides it.
        check(ChannelFactory.createChannel(-1, s, 0), true, 1, old);
        check(ChannelFactory.createChannel(-1, late, 2), true, 1, old); // flag 2 forces SUSPEND
        // Capacity 0 stays unbuffered with SUSPEND, while DROP_OLDEST turns it into a one-slot
        // buffer.
        check(ChannelFactory.createChannel(0, s, 0), false, 0, s);
        check(ChannelFactory.createChannel(0, old, 0), true, 1, old);
        // Integer.MAX_VALUE gives a plain channel whose overflow becomes SUSPEND even though
        // DROP_OLDEST was requested.
        check(ChannelFactory.createChannel(Integer.MAX_VALUE, old, 0), false, Integer.MAX_VALUE, s);
        // An ordinary positive capacity keeps both the capacity and the policy as given.
        check(ChannelFactory.createChannel(5, late, 0), true, 5, late);
        try {
            // Capacity -1 with DROP_OLDEST and flag 0 is the combination that is refused.
            ChannelFactory.createChannel(-1, old, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("CONFLATED capacity cannot be used with non-default onBufferOverflow", e.getMessage());
        }
    }

    /**
     * Fake Block with a fixed arity and result; a RuntimeException given as the result is thrown
     * instead of returned, to exercise failure paths.
     */
    private static Block block(int arity, Object result) {
        return new Block() {
            public int getArity() {
                return arity;
            }

            public Object invoke(Object receiver, Object completion) {
                if (result instanceof RuntimeException) throw (RuntimeException) result;
                return result;
            }
        };
    }

    @Test
    public void coroutineRunnerCompletesWithResultOrFailure() {
        CoroutineNode node = new CoroutineNode();
        // An arity-2 block that returns a value completes the node, and startUndispatched returns
        // that value.
        assertEquals("done", CoroutineRunner.startUndispatched(node, node, block(2, "done")));
        // A node that already has its final state keeps it; the caller gets the suspended marker.
        assertSame(CoroutineState.COROUTINE_SUSPENDED, CoroutineRunner.startUndispatched(node, node, block(2, "late")));
        // A null result comes back as null, and a null completion is accepted.
        assertNull(CoroutineRunner.startUndispatched(new CoroutineNode(), null, block(2, null)));
        Object suspended = CoroutineState.COROUTINE_SUSPENDED;
        // A block that returns the suspended marker has it passed through unchanged.
        assertSame(suspended, CoroutineRunner.startUndispatched(new CoroutineNode(), null, block(2, suspended)));
        IllegalStateException boom = new IllegalStateException("boom");
        try {
            // An exception thrown by the block reaches the caller as the very same object.
            CoroutineRunner.startUndispatched(new CoroutineNode(), null, block(2, boom));
            fail();
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }
        try {
            // A block that reports arity 3 is rejected with ClassCastException.
            CoroutineRunner.startUndispatched(new CoroutineNode(), null, block(3, "x"));
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void contextSuspendLambdaScansFirstNonDefaultAndRethrowsOnResume() {
        List<Object> scanned = new ArrayList<>(), completed = new ArrayList<>();
        List<Continuation<Object>> parked = new ArrayList<>();
        Continuation<Unit> completion = new Continuation<Unit>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                completed.add(result);
            }
        };
        ScanReport def = HttpException.Companion.getDefault(), report = new ScanReport();
        // Records each report and returns normally, so the lambda completes without suspending.
        ScanScope direct = (r, c) -> scanned.add(r);
        ContextSuspendLambda lambda = new ContextSuspendLambda(3, null);
        // Only the first report that is not the default gets scanned: report, not the third entry.
        assertSame(Unit.INSTANCE, lambda.invoke(direct, new ScanReport[] {def, report, new ScanReport()}, completion));
        // When every entry is the default, the default itself is scanned, which is why it appears
        // second in scanned.
        lambda.invoke(direct, new ScanReport[] {def, def}, completion);
        assertEquals(List.of(report, def), scanned);

        // Parks the continuation and returns the marker, which makes the lambda suspend.
        ScanScope suspending = (r, c) -> {
            parked.add(c);
            return CoroutineState.COROUTINE_SUSPENDED;
        };
        assertSame(CoroutineState.COROUTINE_SUSPENDED, lambda.invoke(suspending, new ScanReport[] {report}, completion));
        IllegalStateException boom = new IllegalStateException("scan failed");
        // Resuming the parked continuation with a failure delivers that same exception, inside a
        // Result.Failure, to completion.
        parked.get(0).resumeWith(ResultKt.createFailure(boom));
        assertSame(boom, ((Result.Failure) completed.get(0)).exception);
    }
}
