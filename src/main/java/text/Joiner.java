package text;

public final class Joiner {
    private Joiner() {
    }

    /** text with every oldValue replaced by newValue. */
    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
