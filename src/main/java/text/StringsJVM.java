package text;

public final class StringsJVM {
    private StringsJVM() {
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return text.toString().contains(other);
    }
}
