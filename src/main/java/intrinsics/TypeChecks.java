/*
 * Checks a Block's declared arity against an expected count and fails the way a bad cast does.
 */
package intrinsics;

import functions.Block;

public final class TypeChecks {
    private TypeChecks() {
    }

    /** Throws ClassCastException unless the block takes exactly arity arguments. */
    public static void checkArity(int arity, Block block) {
        // For example, a block that reports arity 1, checked against 2, throws.
        if (block.getArity() != arity) {
            throw new ClassCastException(block.getClass().getName() + " cannot be cast to a function of " + arity + " arguments");
        }
    }
}
