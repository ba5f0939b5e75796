/*
 * Static text helper that cannot be instantiated.
 */
package strings;

public final class StringParts {
    private StringParts() {
    }

    /** The text after the first delimiter, or the whole text if it has none. */
    public static String extract(String text, String delimiter) {
        // Example: extract("a=b=c", "=") finds the first "=" at index 1 and returns "b=c".
        int at = text.indexOf(delimiter);
        return at == -1 ? text : text.substring(at + delimiter.length());
    }
}
