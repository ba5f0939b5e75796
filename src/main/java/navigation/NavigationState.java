/*
 * Saved state of a navigation view that adds nothing of its own to SavedState.
 */
package navigation;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a navigation view: its parent's state, parceled through ParcelCreator kind 5. */
public class NavigationState extends SavedState {
    public static final Parcelable.Creator<NavigationState> CREATOR = new ParcelCreator(5);

    /**
     * All reading from the parcel is done by SavedState's constructor.
     */
    public NavigationState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
