/*
 * Parcelable saved state for a behavior, created through the shared ParcelCreator and its
 * SavedState parent.
 */
package behavior;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a view's behavior: its parent's state, parceled through ParcelCreator kind 10. */
public class BehaviorState extends SavedState {
    public static final Parcelable.Creator<BehaviorState> CREATOR = new ParcelCreator(10);

    /**
     * Reads the parent's saved state using the given loader.
     */
    public BehaviorState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
