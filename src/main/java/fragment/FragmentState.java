/*
 * Parcelable saved state for a fragment, created through ParcelCreator and its SavedState parent.
 */
package fragment;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a fragment: its parent's state, parceled through ParcelCreator kind 1. */
public class FragmentState extends SavedState {
    public static final Parcelable.Creator<FragmentState> CREATOR = new ParcelCreator(1);

    /**
     * Reads the parent's saved state using the given loader.
     */
    public FragmentState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
