package app.core;

public final class Suppressor {
    private Suppressor() {
    }

    /** Records extra as suppressed by error, unless both are the same throwable. */
    public static void addSuppressed(Throwable error, Throwable extra) {
        if (error != extra) {
            error.addSuppressed(extra);
        }
    }
}
