/*
 * Declares the callback for values that no encoder accepted.
 */
package encoders;

/**
 * Handles a value, with its encoding context, that no encoder took.
 */
public interface ErrorHandler {
    void handle(Object value, Object context);
}
