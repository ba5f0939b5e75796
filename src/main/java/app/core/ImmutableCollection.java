/*
 * Gives read-only lists a fast array copy. toArray sizes the result from size() and fills it
 * through copyIntoArray, which uses System.arraycopy when a backing array exists and the iterator
 * otherwise.
 */
package app.core;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A read-only list. Subclasses backed by an array expose it through internalArray, internalOffset
 * and internalLength; the others keep the defaults.
 */
public abstract class ImmutableCollection extends AbstractList implements RandomAccess {
    /** Copies the elements to the start of dst and gives their number. */
    public int copyIntoArray(Object[] dst) {
        Object[] array = internalArray();
        // A subclass that returns an array must also override internalOffset and internalLength,
        // since the defaults throw.
        if (array != null) {
            System.arraycopy(array, internalOffset(), dst, 0, internalLength());
            return internalLength();
        }
        int i = 0;
        for (Object element : this) {
            // dst must hold at least size() elements, or the copy throws
            // ArrayIndexOutOfBoundsException.
            dst[i++] = element;
        }
        return i;
    }

    /** The backing array, or null when there is none. */
    public Object[] internalArray() {
        return null;
    }

    public int internalOffset() {
        throw new UnsupportedOperationException();
    }

    public int internalLength() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[size()];
        copyIntoArray(result);
        return result;
    }
}
