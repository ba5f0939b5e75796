/*
 * Checks an element index and gives it back, so the check can wrap an index inline; for size 3,
 * index 3 throws.
 */
package app.core;

public final class Preconditions {
    private Preconditions() {
    }

    /** Throws IndexOutOfBoundsException unless 0 <= index < size. */
    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " out of [0, " + size + ")");
        }
        return index;
    }
}
