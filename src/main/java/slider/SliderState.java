/*
 * Saved state of a slider that holds nothing beyond SavedState; a parcel is turned back into one
 * through CREATOR.
 */
package slider;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a slider: its parent's state, parceled through ParcelCreator kind 7. */
public class SliderState extends SavedState {
    public static final Parcelable.Creator<SliderState> CREATOR = new ParcelCreator(7);

    /**
     * SavedState's constructor does all the reading.
     */
    public SliderState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
