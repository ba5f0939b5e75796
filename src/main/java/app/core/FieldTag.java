/*
 * Gives the tag number an encoder writes for one field.
 */
package app.core;

/**
 * The property of an encoded field that gives its tag number.
 */
public interface FieldTag {
    int tag();
}
