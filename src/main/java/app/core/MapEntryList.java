/*
 * Presents a MapStorage as an indexed list of read-only entries. Each get builds a new
 * SimpleImmutableEntry from the key and value stored at positions 2i and 2i+1 of the table.
 */
package app.core;

import java.util.AbstractMap;

public final class MapEntryList extends ImmutableCollection {
    public final MapStorage source;

    public MapEntryList(MapStorage map) {
        this.source = map;
    }

    @Override
    public final Object get(int i) {
        MapStorage map = this.source;
        Preconditions.checkElementIndex(i, map.size);
        // Keys and values are stored alternately in one array.
        Object[] objArr = map.table;
        // Example: entry 3 reads table[6] as the key and table[7] as the value.
        int i2 = i + i;
        Object obj = objArr[i2];
        // A null key or value throws NullPointerException before the entry is built.
        obj.getClass();
        Object obj2 = objArr[i2 + 1];
        obj2.getClass();
        return new AbstractMap.SimpleImmutableEntry(obj, obj2);
    }

    @Override
    public final int size() {
        return this.source.size;
    }
}
