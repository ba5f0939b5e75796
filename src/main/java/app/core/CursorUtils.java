/*
 * Finds a result column by name with a linear scan over the statement's column names; the
 * comparison is exact and case-sensitive, and the first match wins.
 */
package app.core;

import sqlite.ScanReport;

public final class CursorUtils {
    private CursorUtils() {
    }

    /** The index of the named result column, or -1 if there is none. */
    public static int columnIndex(ScanReport statement, String name) {
        int count = statement.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(statement.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }
}
