/*
 * Saved state of a sheet with no fields beyond those of SavedState; restoring a parcel goes
 * through CREATOR.
 */
package sheet;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a sheet: its parent's state, parceled through ParcelCreator kind 3. */
public class SheetState extends SavedState {
    public static final Parcelable.Creator<SheetState> CREATOR = new ParcelCreator(3);

    /**
     * The parcel is read entirely by SavedState's constructor.
     */
    public SheetState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
