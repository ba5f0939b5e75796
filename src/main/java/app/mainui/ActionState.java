package app.mainui;

/** Describes one action with its state, texts and callback. */
public final class ActionState {

    public final String name;
    /**
     * Boxed, so null is possible and must be handled apart from true and false.
     */
    public final Boolean enabled;
    public final String detail;
    public final String hint;
    public final g6.a_2 action;

    public ActionState(String name, Boolean enabled, String detail, String hint, g6.a_2 action) {
        this.name = name;
        this.enabled = enabled;
        this.detail = detail;
        this.hint = hint;
        this.action = action;
    }
}
