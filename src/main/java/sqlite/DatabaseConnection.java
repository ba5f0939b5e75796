/*
 * Turns SQL text into a prepared statement, which the caller then steps through and closes.
 */
package sqlite;

/**
 * An open SQLite database.
 */
public interface DatabaseConnection {
    ScanReport prepare(String sql);
}
