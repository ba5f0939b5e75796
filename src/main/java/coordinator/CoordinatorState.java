/*
 * Parcelable saved state for a coordinator layout; apart from its creator kind it is the same as
 * BehaviorState and FragmentState.
 */
package coordinator;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a coordinator layout: its parent's state, parceled through ParcelCreator kind 9. */
public class CoordinatorState extends SavedState {
    public static final Parcelable.Creator<CoordinatorState> CREATOR = new ParcelCreator(9);

    /**
     * Reads the parent's saved state using the given loader.
     */
    public CoordinatorState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
