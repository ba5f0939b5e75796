/*
 * Cursor over a statement's rows; the column getters read the row reached by the last step that
 * returned true, and close releases the statement.
 */
package sqlite;

/**
 * A prepared SQLite statement, read row by row.
 */
public interface ScanReport extends AutoCloseable {
    /** Moves to the next row; false when there is none. */
    boolean step();

    long getLong(int column);

    String getText(int column);

    int getColumnCount();

    String getColumnName(int column);
}
