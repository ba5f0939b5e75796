/*
 * Immutable list backed by the first length slots of elements. Slots past length stay hidden, and
 * internalArray returns the backing array itself.
 */
package app.core;

public final class ImmutableArrayList extends ImmutableCollection {
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    /**
     * length must not exceed objArr.length, or copyIntoArray and get will fail with an index
     * error.
     */
    public ImmutableArrayList(Object[] objArr, int i) {
        this.elements = objArr;
        this.length = i;
    }

    /**
     * Copies the visible elements to the start of dst and returns their count. dst needs at least
     * length slots.
     */
    @Override
    public final int copyIntoArray(Object[] dst) {
        Object[] objArr = this.elements;
        int i = this.length;
        System.arraycopy(objArr, 0, dst, 0, i);
        return i;
    }

    @Override
    public final int internalLength() {
        return this.length;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final Object get(int i) {
        // The index is checked against length, not the array size, so hidden slots cannot be read.
        Preconditions.checkElementIndex(i, this.length);
        Object obj = this.elements[i];
        // Reading a null slot throws NullPointerException here.
        obj.getClass();
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
