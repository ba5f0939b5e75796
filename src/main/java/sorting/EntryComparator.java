/*
 * Sorts map entries into ascending order of their integer keys.
 */
package sorting;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their int keys. kind names the use (1 column names, 2 column orders);
 * both sort the same way.
 */
public final class EntryComparator implements Comparator<Map.Entry> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry a, Map.Entry b) {
        // Keys must be Integer: another key type throws ClassCastException, and a null key throws
        // NullPointerException when unboxed.
        return Integer.compare((Integer) a.getKey(), (Integer) b.getKey());
    }
}
