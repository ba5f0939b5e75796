/*
 * Declares a two-argument block call, plus the arity that TypeChecks.checkArity compares.
 */
package functions;

/**
 * A coroutine's block: run with its receiver and the continuation it completes.
 */
public interface Block {
    /** How many arguments invoke takes. */
    int getArity();

    Object invoke(Object receiver, Object completion);
}
