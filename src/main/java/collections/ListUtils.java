package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** The first n items (all of them if there are fewer). */
    public static List limit(Iterable items, int n) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if (result.size() == n) {
                break;
            }
            result.add(item);
        }
        return result;
    }

    /** A sorted copy, in the items' natural order. */
    public static List sorted(Iterable items) {
        return sortedWith(items, null);
    }

    /** A copy sorted by the comparator (natural order if it is null). */
    public static List sortedWith(Iterable items, Comparator comparator) {
        ArrayList result = toCollection(items, new ArrayList());
        result.sort(comparator);
        return result;
    }

    /** A read-only copy. */
    public static List toList(Iterable items) {
        return Collections.unmodifiableList(toCollection(items, new ArrayList()));
    }

    /** Adds every item to destination and gives destination back. */
    public static <C extends Collection> C toCollection(Iterable items, C destination) {
        for (Object item : items) {
            destination.add(item);
        }
        return destination;
    }
}
