/*
 * Declares an action that takes no arguments and returns nothing.
 */
package functions;

/**
 * An action run with no arguments.
 */
public interface Callback {
    void invoke();
}
