/*
 * Contract for a type that reports its element count through size().
 */
package app.core;

public interface Sized {
    int size();
}
