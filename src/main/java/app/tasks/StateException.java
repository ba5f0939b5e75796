/*
 * IllegalStateException subclass with message and message-plus-cause constructors; its static code
 * field is always 0.
 */
package app.tasks;

public final class StateException extends IllegalStateException {

    public static final int code;

    static {
        code = 0;
    }

    public StateException(String text) {
        super(text);
    }

    public StateException(String text, Throwable exception) {
        super(text, exception);
    }
}
