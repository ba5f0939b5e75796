/*
 * Declares a conversion from any value to display text.
 */
package functions;

/**
 * Turns a value into the text that stands for it.
 */
public interface ValueFormatter {
    CharSequence format(Object value);
}
