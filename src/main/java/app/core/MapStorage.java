/*
 * Mutable holder; for 3 entries size is 3 and the table uses at least 6 slots.
 */
package app.core;

/**
 * A map's entries in one array: key i at slot 2i, its value at 2i+1; size counts the entries.
 */
public final class MapStorage {
    public Object[] table;
    public int size;

    public MapStorage(Object[] table, int size) {
        this.table = table;
        this.size = size;
    }
}
