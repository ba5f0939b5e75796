/*
 * Saved state of a sheet's behavior with no fields beyond those of SavedState; restoring a parcel
 * goes through CREATOR.
 */
package sheet;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a sheet's behavior: its parent's state, parceled through ParcelCreator kind 4. */
public class SheetBehaviorState extends SavedState {
    public static final Parcelable.Creator<SheetBehaviorState> CREATOR = new ParcelCreator(4);

    /**
     * Everything is read from the parcel by SavedState's constructor.
     */
    public SheetBehaviorState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
