/*
 * Runs a two-argument block directly on the calling thread and turns what it returns or throws
 * into the coroutine's result.
 */
package app.core;

import continuation.CoroutineState;
import coroutines.CoroutineNode;
import functions.Block;
import intrinsics.TypeChecks;
import jobs.FailureResult;
import jobs.ResultUtils;

public abstract class CoroutineRunner {
    // Runs the block in place and completes the coroutine with its result unless it suspended.
    public static final Object startUndispatched(CoroutineNode coroutineNode, CoroutineNode coroutineNode2, Block block) {
        Object objM;
        try {
            // A failed arity check and any throw from the block both become a FailureResult rather
            // than propagating.
            TypeChecks.checkArity(2, block);
            objM = block.invoke(coroutineNode2, coroutineNode);
        } catch (Throwable th) {
            objM = new FailureResult(th, false);
        }
        Object obj = CoroutineState.COROUTINE_SUSPENDED;
        // COROUTINE_SUSPENDED is returned unchanged, so the caller knows the block will finish
        // later.
        if (objM != obj) {
            Object objTryResume = coroutineNode.tryResume(objM);
            // If the node is already completing, the suspension marker is returned instead of the
            // block's value.
            if (objTryResume != ResultUtils.ALREADY_COMPLETING) {
                if (objTryResume instanceof FailureResult) {
                    // A failed completion rethrows the stored exception unchecked.
                    throw sneakyThrow(((FailureResult) objTryResume).exception);
                }
                obj = ResultUtils.unbox(objTryResume);
            }
        }
        return obj;
    }

    /**
     * The generic cast lets a checked Throwable be thrown without declaring it. The return type
     * exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
