package app.core;

/** Null-safe ordering: null sorts before any value. */
public final class Comparisons {
    public static int compareValues(Comparable a, Comparable b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }
}
