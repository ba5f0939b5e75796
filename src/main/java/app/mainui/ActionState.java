/*
 * Immutable holder for one action: a name, an enabled flag, two texts and a callback, all set once
 * by the constructor. The callback is only stored here and never invoked.
 */
package app.mainui;

import functions.Callback;

/** Describes one action with its state, texts and callback. */
public final class ActionState {

    public final String name;
    public final Boolean enabled;
    public final String detail;
    public final String hint;
    public final Callback action;

    public ActionState(String name, Boolean enabled, String detail, String hint, Callback action) {
        this.name = name;
        this.enabled = enabled;
        this.detail = detail;
        this.hint = hint;
        this.action = action;
    }
}
