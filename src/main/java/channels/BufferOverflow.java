/*
 * Enumerates the three full-buffer policies that a Channel can hold.
 */
package channels;

/**
 * What a channel does with a value sent to its full buffer.
 */
public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
