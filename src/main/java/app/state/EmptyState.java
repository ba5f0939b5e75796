/*
 * A final SavedState subclass whose constructor is package-private, so only this package creates
 * instances.
 */
package app.state;

/** The class of SavedState.EMPTY_STATE, the stand-in for an absent super state. */
public final class EmptyState extends SavedState {
    EmptyState() {
        super();
    }
}
