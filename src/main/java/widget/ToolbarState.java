/*
 * Saved state of a toolbar that holds nothing beyond SavedState; CREATOR turns a parcel back into
 * one.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a toolbar: its parent's state, parceled through ParcelCreator kind 2. */
public class ToolbarState extends SavedState {
    public static final Parcelable.Creator<ToolbarState> CREATOR = new ParcelCreator(2);

    /**
     * SavedState's constructor reads the whole parcel.
     */
    public ToolbarState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
